/*
 * The main process's view of the VPN session: the last snapshot read from RemoteService and, while
 * it runs, its start time (elapsed).
 */
package app.pipeline

import com.mivario.clash.service.models.SessionSnapshot
import java.util.concurrent.atomic.AtomicReference

object SessionTracker {
    @Volatile
    var snapshot: SessionSnapshot = SessionSnapshot.stopped()

    /** The running session's start time, 0 while none runs. */
    @Volatile
    var elapsed: Long = 0L

    /** The session state last read, by name. */
    val stateRef = AtomicReference("STOPPED")

    /** Reads the session from RemoteService into this view; a service that cannot answer leaves it as it was. */
    suspend fun syncSession() {
        runCatching { VpnServiceController.bridge.snapshot() }.onSuccess { set(it) }
    }

    fun checkState(state: String?): Boolean = state == "RUNNING"

    /** Forgets a session that is no longer there. */
    fun clearStale() {
        set(SessionSnapshot.stopped())
    }

    /** Reads the session again; whether it runs. */
    suspend fun pollHeartbeat(): Boolean {
        syncSession()
        return checkState(stateRef.get())
    }

    private fun set(session: SessionSnapshot) {
        snapshot = session
        stateRef.set(session.state)
        elapsed = if (session.state == "RUNNING") session.startedAt else 0L
    }
}
