package app.core

import app.service.vpn.VpnState
import com.mivario.clash.service.RemoteService

object ServiceHealth {
    /** Healthy: the service is alive, its session runs and the VPN service is bound. */
    fun isHealthy(service: RemoteService): Boolean =
        !service.isStopped && VpnState.snapshot.state == "RUNNING" && VpnState.tunnel?.binding?.get() != null
}
