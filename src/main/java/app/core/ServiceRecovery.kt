package app.core

import com.mivario.clash.service.RemoteService

object ServiceRecovery {
    /** Asks for the VPN process to be brought back (VpnRecovery, reason "watchdog"). */
    fun recover(service: RemoteService) {
        VpnRecovery.recoverVpn(service, "watchdog")
    }
}
