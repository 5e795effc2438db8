/*
 * Serializes stop requests under VpnState.lock and reports through the optional callback: 1 when
 * the session is stopped or already paused, 0 otherwise. stop checks the current generation, while
 * disconnected checks the connection generation instead and never replies. Each stop outcome logs
 * a smart_stop_complete event with its result class.
 */
package app.service

import app.core.Analytics
import app.service.vpn.VpnState
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.SessionSnapshot
import kotlinx.coroutines.sync.withLock

public class SmartStopJob(
    private val generation: Long,
    private val service: RemoteService,
    private val callback: CallbackHolder? = null,
    private val message: String? = null,
) {
    @Suppress("TooGenericExceptionCaught")
    public suspend fun stop(): Unit = VpnState.lock.withLock {
        // Stale-generation check
        if (generation != service.currentGeneration.get()) {
            callback?.reply(0L)
            return@withLock
        }

        val snap = VpnState.snapshot

        // ── Paused stop ──
        if (snap.state == "PAUSED") {
            Analytics.log("smart_stop_complete", mapOf(
                "result_class" to "idempotent",
                "state" to snap.state,
            ))
            // A paused session counts as already stopped, so it replies 1 without calling the
            // service.
            callback?.reply(1L)
            return@withLock
        }

        // ── Running stop ──
        if (snap.state != "RUNNING") {
            Analytics.log("smart_stop_complete", mapOf(
                "result_class" to "rejected",
                "state" to snap.state,
            ))
            callback?.reply(0L)
            return@withLock
        }

        val stopped = service.stopSession(snap, true, "manual")
        // On success the logged state is re-read from VpnState, so it shows the state after
        // stopping; on failure the pre-stop state is logged.
        if (stopped) {
            Analytics.log("smart_stop_complete", mapOf(
                "result_class" to "success",
                "state" to VpnState.snapshot.state,
            ))
            callback?.reply(1L)
        } else {
            Analytics.log("smart_stop_complete", mapOf(
                "result_class" to "service_unavailable",
                "state" to snap.state,
            ))
            callback?.reply(0L)
        }
    }

    /** Stops the session after the service disconnected; no callback. */
    public suspend fun disconnected(): Unit = VpnState.lock.withLock {
        // A disconnect from an older connection is ignored, so it cannot stop a newer session.
        if (generation != service.connectionGeneration) return@withLock
        RemoteService.recordStopReason(service, "physical_service_disconnected")
        startCore("stopListener")
        service.tearDownSession()
        // This path requires message to be set at construction; a null message throws
        // NullPointerException while the lock is held.
        service.publishSnapshot(SessionSnapshot.stopped("SERVICE_DISCONNECTED", message!!))
    }
}
