/*
 * Shuts down the VPN side while the remote service is destroyed, holding the VpnState mutex
 * throughout. It tries to stop the VPN service, releases resources whatever the outcome, then
 * publishes either a stopped snapshot or a STOPPING one marked SERVICE_DISCONNECTED.
 */
package app.service

import app.service.vpn.VpnState
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.SessionSnapshot
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

class ServiceDestroyCoroutine(
    private val remoteService: RemoteService,
) {
    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun run() {
        VpnState.lock.withLock {
            val vpnService = VpnState.tunnel
            // Without a VPN service there is nothing left to stop, so cleanup counts as complete.
            val stopped = if (vpnService == null) {
                true
            } else {
                // If stop runs past 1500 ms, withTimeout throws, runCatching gives null and
                // stopped is false. A result whose success is false gives the same outcome.
                runCatching {
                    withTimeout(1500L) { vpnService.stop() }
                }.getOrNull()?.success == true
            }
            remoteService.releaseResources()
            remoteService.publishSnapshot(
                if (stopped) {
                    SessionSnapshot.stopped()
                } else {
                    VpnState.snapshot.copy(
                        state = "STOPPING",
                        errorCode = "SERVICE_DISCONNECTED",
                        message = "Remote service destroyed before cleanup completed",
                    )
                },
            )
        }
    }

}
