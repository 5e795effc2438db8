/*
 * Answers a resume request under VpnState.lock and always replies exactly once through
 * CallbackHolder, with the session's start time on success or 0 otherwise. A request whose
 * generation no longer matches the service's current generation is answered with 0 at once. A
 * paused session is resumed through RemoteService. A running session is probed through
 * VpnState.tunnel and either kept as an idempotent success or torn down and published as
 * stopped.
 */
package app.service

import app.core.Analytics
import app.service.vpn.VpnState
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.SessionSnapshot
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

public class SmartResumeJob(
    private val generation: Long,
    private val service: RemoteService,
    private val callbackHolder: CallbackHolder,
) {
    @Suppress("TooGenericExceptionCaught")
    public suspend fun invoke(): Unit = VpnState.lock.withLock {
        if (generation != service.currentGeneration.get()) {
            callbackHolder.reply(0L)
            return@withLock
        }

        val opts = VpnState.options
        val snap = VpnState.snapshot

        // ── Paused resume ──
        if (snap.state == "PAUSED") {
            // Resuming needs both stored options and a start action; if either is null, the reply
            // is 0 and no analytics event is logged.
            if (opts != null && VpnState.tunnel != null) {
                val result = service.resumeSession(snap, ResumeReason.USER)
                if (result) {
                    Analytics.log("smart_resume_complete", mapOf(
                        "result_class" to "success",
                        "state" to VpnState.snapshot.state,
                    ))
                    // startedAt comes from the snapshot read before resuming, so the caller gets
                    // the paused session's start time.
                    callbackHolder.reply(snap.startedAt)
                } else {
                    Analytics.log("smart_resume_complete", mapOf(
                        "result_class" to "tun_start_failed",
                        "state" to snap.state,
                    ))
                    callbackHolder.reply(0L)
                }
            } else {
                callbackHolder.reply(0L)
            }
            return@withLock
        }

        // ── Running idempotent ──
        var isIdempotent = false
        val action = VpnState.tunnel

        // Grace poll: confirm foreground service is actually operational
        if (snap.state == "RUNNING" && action != null) {
            // Only a literal true counts as operational: a 5 s timeout (null), a false result or a
            // thrown exception all leave isIdempotent false.
            isIdempotent = runCatching {
                val isRunning = withTimeoutOrNull(5000L) {
                    action()
                }
                isRunning == true
            }.getOrDefault(false)
        }

        // Not operational: stop the session
        if (snap.state == "RUNNING" && !isIdempotent) {
            // The start action is invoked again with a 10 s cap; its result and any exception are
            // ignored before teardown.
            VpnState.tunnel?.let {
                runCatching {
                    withTimeoutOrNull(10000L) {
                        it()
                    }
                }
            }
            service.tearDownSession()
            service.publishSnapshot(SessionSnapshot.stopped("SERVICE_DISCONNECTED",
                "RUNNING session is not operational"))
        }

        val resultClass = if (isIdempotent) "idempotent" else "rejected"
        Analytics.log("smart_resume_complete", mapOf(
            "result_class" to resultClass,
            "state" to VpnState.snapshot.state,
        ))

        // A kept running session returns its startedAt; a PAUSED-free, non-running or torn-down
        // session returns 0.
        callbackHolder.reply(if (isIdempotent) snap.startedAt else 0L)
    }
}
