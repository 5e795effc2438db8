/*
 * Stand-in for the TUN device (Robolectric answers establish() with null): a shadow of
 * VpnService.Builder whose establish() records the addresses and routes the builder
 * was given and hands back the descriptor of a fresh file in their place.
 */
package device

import android.net.LinkAddress
import android.net.RouteInfo
import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun establish(): ParcelFileDescriptor {
        addresses = ReflectionHelpers.getField<List<LinkAddress>>(builder, "mAddresses").map { it.toString() }
        routes = ReflectionHelpers.getField<List<RouteInfo>>(builder, "mRoutes").map { it.destination.toString() }
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        @Volatile
        var addresses: List<String> = emptyList()

        @Volatile
        var routes: List<String> = emptyList()
    }
}
