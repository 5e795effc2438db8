/*
 * Stand-in for the platform's socket protection (a native call Robolectric leaves empty): a shadow
 * of android.net.VpnService whose protect(int) records the descriptors it was asked to protect.
 */
package device

import android.net.VpnService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService

@Implements(VpnService::class)
class ShadowTunService : ShadowVpnService() {
    @Implementation
    fun protect(fd: Int): Boolean {
        protectedSockets += fd
        return true
    }

    companion object {
        val protectedSockets: MutableList<Int> = java.util.Collections.synchronizedList(ArrayList())
    }
}
