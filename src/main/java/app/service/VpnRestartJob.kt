/*
 * Stops and restarts the VPN with new options under VpnState.lock, then reports the outcome
 * through the service's result callback. restart first confirms that the job's session is still
 * the live, running one, and then calls restartVpn with the new options. If that fails after the
 * stop began, it calls restartVpn again with the previous options to roll back. restartVpn checks
 * the session again between steps, so a concurrent stop or pause aborts the sequence.
 */
package app.service

import app.core.ServiceStatus
import app.service.vpn.VpnState
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import com.mivario.clash.service.models.ipv4RouteAddress
import com.mivario.clash.service.models.ipv6RouteAddress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class VpnRestartJob(
    private val sessionId: Long,
    private val serviceRef: RemoteService,
    private val resultCallback: CallbackInterface,
    private val vpnOptions: VpnOptions,
    private val generation: Long,
) {

    /**
     * A generation mismatch or a stopped service makes this false, and every later check then
     * throws.
     */
    private fun isCurrentSession(sessionStart: Long, service: RemoteService): Boolean {
        return sessionStart == service.sessionGeneration.get() && !ServiceStatus.isStopped(service)
    }

    private suspend fun restartVpn(
        attempt: Ref.BooleanRef,
        service: RemoteService,
        snapshot: SessionSnapshot,
        sessionStart: Long,
        options: VpnOptions,
    ) {
        check(isCurrentSession(sessionStart, service)) { "Settings superseded by stop/pause" }
        options.ipv4RouteAddress
        options.ipv6RouteAddress
        // This is set before the first side effect, so restart knows a rollback is needed; if a
        // check above fails, it stays false.
        attempt.element = true
        // A stop that times out gives null and is tolerated; only an explicit unsuccessful result
        // throws.
        VpnState.tunnel?.let {
            withTimeoutOrNull(10_000L) { it.stop() }
        }?.takeIf { !it.success }?.let { throw IllegalStateException("VPN stop failed") }
        service.onVpnStopped()
        check(isCurrentSession(sessionStart, service)) { "Settings superseded by stop/pause" }
        VpnState.options = options
        service.updateSnapshot(snapshot.copy(state = "STARTING"))
        service.applyVpnOptions(options)
        check(isCurrentSession(sessionStart, service)) { "Settings superseded by stop/pause" }
        val startResult = VpnState.tunnel?.let {
            withTimeoutOrNull(5_000L) { it.start() }
        }
        // Unlike stop, a start timeout or a missing tunnel counts as failure.
        if (startResult == null || !startResult.success) {
            throw IllegalStateException(startResult?.message ?: "VPN start failed")
        }
        check(isCurrentSession(sessionStart, service)) { "Settings superseded by stop/pause" }
        // When VPN is enabled, the recovery checkpoint records the new options; disabling clears
        // it instead.
        if (options.enable) check(service.commitRecoveryCheckpoint(snapshot, "RUNNING", options)) { "VPN recovery checkpoint commit failed" }
        else check(service.clearRecoveryCheckpoint("settings_vpn_disabled")) { "VPN recovery checkpoint clear failed" }
        // Puts the original RUNNING snapshot back in place of STARTING.
        service.updateSnapshot(snapshot)
    }

    /** Restarts the VPN under the lock, rolling back to the previous options on failure; session checks use the generation given at construction. */
    suspend fun restart(): Unit = VpnState.lock.withLock {
        val sessionStart = generation
        val snapshot = VpnState.snapshot
        val options = VpnState.options
        // Leaves the VPN untouched unless the session is current and running, matches sessionId,
        // and has options to roll back to.
        if (!isCurrentSession(sessionStart, serviceRef) || snapshot.state != "RUNNING" || snapshot.sessionId != sessionId || options == null) {
            serviceRef.deliverResult(resultCallback, ServiceOperationResult.failure("INTERNAL_ERROR", "Settings superseded by session change"))
            return@withLock
        }

        val attempt = Ref.BooleanRef()
        try {
            restartVpn(attempt, serviceRef, snapshot, sessionStart, vpnOptions)
            serviceRef.deliverResult(resultCallback, ServiceOperationResult.success(snapshot.startedAt))
        } catch (e: Exception) {
            // A rollback error is only reported; the caller still receives the first failure.
            if (attempt.element && isCurrentSession(sessionStart, serviceRef)) {
                try {
                    restartVpn(attempt, serviceRef, snapshot, sessionStart, options)
                } catch (rollbackError: Exception) {
                    serviceRef.reportError("INTERNAL_ERROR", rollbackError.message)
                }
            }
            serviceRef.deliverResult(resultCallback, ServiceOperationResult.failure("INTERNAL_ERROR", e.message))
        }
    }
}
