package app.core

import android.net.LinkProperties
import java.net.InetAddress

object LinkPropertiesUtil {
    /** The addresses a network can send from: its link addresses that are not link-local or loopback. */
    @JvmStatic
    fun outboundAddresses(properties: LinkProperties): Set<InetAddress> =
        properties.linkAddresses.map { it.address }
            .filter { !it.isLinkLocalAddress && !it.isLoopbackAddress }
            .toSet()
}
