/*
 * The bound service of the :remote process that owns the VPN session (VpnState): it drives
 * VpnService through VpnState.tunnel, talks to Core, and answers the main process.
 */
package com.mivario.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.core.Analytics
import app.lifecycle.NetworkTracker
import app.service.CallbackInterface
import app.service.ResumeReason
import app.service.VpnStatusStore
import app.service.vpn.VpnState
import com.google.gson.Gson
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import relay.CallbackDeliveryJob
import state.AppCompanion

class RemoteService : Service(), CoroutineScope {
    private val pending = "RemoteService and the session operations: start, stop, settings restart, teardown, retry, chunked replies"
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /** The delay before the next transition retry, doubling up to a minute. */
    class Backoff {
        var delayMillis = 1000L
            private set

        fun advance() {
            delayMillis = minOf(delayMillis * 2, 60_000L)
        }
    }

    /** The session that should run, if any. */
    inner class SessionHolder {
        fun current(): SessionSnapshot? = VpnState.snapshot.takeIf { it.state != "STOPPED" }
    }

    @Volatile
    var isStopped = false
    val currentGeneration = AtomicLong()
    val sessionGeneration = AtomicLong()
    val transitionGeneration = AtomicLong()

    @Volatile
    var connectionGeneration = 0L
    var retryJob: Job? = null
    val retryBackoff = Backoff()
    val retryState = HashMap<String, Any?>()
    var pendingJob: Job? = null
    private val tracker by lazy { NetworkTracker(this) }
    private val holder = SessionHolder()

    fun networkObserver(): NetworkTracker = tracker

    fun sessionHolder(): SessionHolder = holder

    override fun onBind(intent: Intent?): IBinder? = TODO(pending)

    fun publishSnapshot(snapshot: SessionSnapshot) {
        VpnState.snapshot = snapshot
    }

    fun updateSnapshot(snapshot: SessionSnapshot) {
        VpnState.snapshot = snapshot
    }

    /** Sends a result to the main process as JSON through its callback, in acknowledged chunks. */
    fun deliverResult(callback: CallbackInterface?, result: ServiceOperationResult) {
        callback ?: return
        launch { CallbackDeliveryJob(Gson().toJson(result), callback).deliver() }
    }

    fun reportError(errorCode: String, message: String?) {
        AppCompanion.log("RemoteService error $errorCode: $message")
    }

    fun commitRecoveryCheckpoint(snapshot: SessionSnapshot, state: String, options: VpnOptions): Boolean =
        VpnStatusStore(this).commit(VpnStatusStore.Checkpoint(snapshot.copy(state = state), options))

    fun clearRecoveryCheckpoint(reason: String): Boolean {
        AppCompanion.log("VPN recovery checkpoint cleared: $reason")
        return VpnStatusStore(this).clear()
    }

    fun handleStopReason(reason: String) {
        recordStopReason(this, reason)
    }

    fun releaseResources(): Unit = TODO(pending)

    fun requestReconcile(reason: String): Unit = TODO(pending)

    fun applyVpnOptions(options: VpnOptions): Unit = TODO(pending)

    fun onVpnStopped(): Unit = TODO(pending)

    fun restartSession(reason: String): Unit = TODO(pending)

    suspend fun stopSession(snapshot: SessionSnapshot, pause: Boolean, reason: String): Boolean = TODO(pending)

    suspend fun resumeSession(snapshot: SessionSnapshot, reason: ResumeReason): Boolean = TODO(pending)

    suspend fun tearDownSession(): Unit = TODO(pending)

    companion object {
        fun recordStopReason(service: RemoteService, reason: String) {
            Analytics.log("session_stop_reason", mapOf("reason" to reason, "state" to VpnState.snapshot.state))
        }
    }
}
