/*
 * Resumes (mode 0) or pauses (other modes) the VPN session under VpnState.lock and reports a Long
 * through the ServiceReporter. Each path checks the current snapshot state, runs ReadyWaiter for
 * up to five seconds, and moves the snapshot to running or paused only when the waiter's task set
 * the shared flag.
 */
package app.service.vpn

import com.mivario.clash.service.models.SessionTransitions
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class SessionStateUpdater(private val reporter: ServiceReporter, private val mode: Int) {

    suspend fun run() {
        if (mode == 0) {
            start()
        } else {
            pause()
        }
    }

    private suspend fun start() {
        VpnState.lock.withLock {
            val options = VpnState.options
            val snapshot = VpnState.snapshot
            if (snapshot.state != "PAUSED") {
                // Only a PAUSED session is resumed; a RUNNING one reports its existing start time,
                // and any other state reports 0.
                reporter.report(if (snapshot.state == "RUNNING") snapshot.startedAt else 0L)
                return
            }
            val intent = VpnState.intent
            // Without stored options and intent there is nothing to resume, so failure is
            // reported.
            if (options == null || intent == null) {
                reporter.report(0L)
                return@withLock
            }
            val state = Ref.BooleanRef()
            // Errors and timeouts leave the flag unset
            runCatching {
                withTimeoutOrNull(5000L) {
                    ReadyWaiter(intent, state, 0).await()
                }
            }
            if (state.element) {
                VpnState.snapshot = SessionTransitions.running(snapshot)
                // The reported start time comes from the snapshot read before the transition.
                reporter.report(snapshot.startedAt)
            } else {
                reporter.report(0L)
            }
        }
    }

    private suspend fun pause() {
        VpnState.lock.withLock {
            val snapshot = VpnState.snapshot
            // Pausing an already paused session reports 1 as success; only RUNNING sessions
            // proceed.
            if (snapshot.state == "PAUSED") {
                reporter.report(1L)
                return
            }
            if (snapshot.state != "RUNNING") {
                reporter.report(0L)
                return
            }
            val intent = VpnState.intent
            if (intent == null) {
                reporter.report(0L)
                return@withLock
            }
            val state = Ref.BooleanRef()
            // Errors and timeouts leave the flag unset
            runCatching {
                withTimeoutOrNull(5000L) {
                    ReadyWaiter(intent, state, 1).await()
                }
            }
            if (state.element) {
                VpnState.snapshot = SessionTransitions.paused(snapshot)
                reporter.report(1L)
            } else {
                reporter.report(0L)
            }
        }
    }
}
