/*
 * Stops the VPN session under VpnState.lock: it marks the snapshot as stopping, gives the tunnel
 * up to 10 seconds to stop, then releases and clears the tunnel. It records either a stopped
 * snapshot or a STOPPING snapshot carrying the error, and reports the result to the callback.
 */
package app.service.vpn

import app.service.CallbackInterface
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.SessionTransitions
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun VpnStopCoroutine(svc: RemoteService, callback: CallbackInterface?) =
    VpnState.lock.withLock {
        val previousConfig = VpnState.options
        val previousSnapshot = VpnState.snapshot
        // When the session is already STOPPED, success is reported without touching the tunnel, so
        // repeated stop calls are harmless.
        if (previousSnapshot.state == "STOPPED") {
            svc.deliverResult(callback, ServiceOperationResult.success())
            return@withLock

        }
        VpnState.snapshot = SessionTransitions.stopping(previousSnapshot)

        // No tunnel, a failed stop or a timeout all count as a disconnected service
        val result = VpnState.tunnel?.let { tunnel ->
            try {
                // After 10000 ms this yields null, which falls through to the SERVICE_DISCONNECTED
                // failure below.
                withTimeoutOrNull(10000L) {
                    tunnel.stop()
                }
            } catch (_: Throwable) {
                null
            }
        }
                ?: ServiceOperationResult.failure(
                    "SERVICE_DISCONNECTED",
                    "Background service is unavailable during stop",
                )

        // The tunnel is released and cleared whether or not the stop succeeded.
        VpnState.tunnel?.release()
        VpnState.tunnel = null
        VpnState.intent = null
        VpnState.snapshot = (
            if (result.success) {
                SessionSnapshot.stopped()
            } else {
                // On failure the state stays STOPPING but gains the error code and message.
                VpnState.snapshot.copy(
                    state = "STOPPING",
                    errorCode = result.errorCode,
                    message = result.message,
                )
            }
        )
        // Delivered last, after VpnState is fully updated and while the lock is still held.
        svc.deliverResult(callback, result)
    }
