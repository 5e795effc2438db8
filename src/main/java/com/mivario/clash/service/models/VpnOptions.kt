package com.mivario.clash.service.models

/** The app's VPN settings: whether the TUN is wanted, its addresses, DNS, MTU and routes. */
data class VpnOptions(
    val enable: Boolean = true,
    val ipv4Address: String = "172.19.0.1/30",
    val ipv6Address: String = "",
    val dnsServerAddress: String = "172.19.0.2",
    val mtu: Int = 9000,
    val allowBypass: Boolean = false,
    val routeAddress: List<String> = emptyList(),
)

/** The IPv4 routes of the TUN, "0.0.0.0/0" when the options name none. */
val VpnOptions.ipv4RouteAddress: List<String>
    get() = routeAddress.filter { !it.contains(':') }.ifEmpty { listOf("0.0.0.0/0") }

/** The IPv6 routes of the TUN: none without an IPv6 address, else "::/0" when none are named. */
val VpnOptions.ipv6RouteAddress: List<String>
    get() = if (ipv6Address.isEmpty()) emptyList() else routeAddress.filter { it.contains(':') }.ifEmpty { listOf("::/0") }
