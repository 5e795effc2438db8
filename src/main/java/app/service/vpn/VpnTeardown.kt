/*
 * Tears down the shared tunnel under VpnState.lock. It waits up to 1500 ms for the tunnel to stop,
 * then always releases it and clears tunnel and intent. The snapshot resets to stopped only on
 * confirmed stop or no tunnel. Otherwise the prior snapshot is marked STOPPING with
 * SERVICE_DISCONNECTED.
 */
package app.service.vpn

import com.mivario.clash.service.models.SessionSnapshot
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class VpnTeardown {
    suspend operator fun invoke() {
        VpnState.lock.withLock {
            val localTunnel = VpnState.tunnel
            // Starts true, so with no tunnel the snapshot resets to stopped.
            var engineStopped = true
            if (localTunnel != null) {
                // A failed or timed-out stop request counts as not stopped.
                val result = runCatching {
                    withTimeoutOrNull(1500L) { localTunnel.stop() }
                }.getOrNull()
                engineStopped = result?.success == true
            }
            // Release and clear happen even when stop was not confirmed.
            localTunnel?.release()
            VpnState.tunnel = null
            VpnState.intent = null
            VpnState.snapshot = (
                if (engineStopped) {
                    SessionSnapshot.stopped()
                } else {
                    // Read before the assignment, so copy keeps the prior snapshot's other fields.
                    val previous = VpnState.snapshot
                    previous.copy(
                        state = "STOPPING",
                        errorCode = "SERVICE_DISCONNECTED",
                        message = "Remote service destroyed before cleanup completed",
                    )
                }
            )
        }
    }
}
