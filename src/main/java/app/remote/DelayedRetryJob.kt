/*
 * Runs one retry-related step picked by op. Ops 0 and 1 read a traffic counter, resync the tracker
 * and deliver a boolean, so they need a non-null callback. Any other op waits, clears the
 * service's retry fields, reports and restarts the session, so it needs a non-null service.
 */
package app.remote

import app.channel.ResultCallback
import app.lifecycle.ServiceLocator
import app.lifecycle.SnapshotReason
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import com.mivario.clash.service.RemoteService
import kotlinx.coroutines.delay

/**
 * Operation dispatcher for retry operations.
 */
class DelayedRetryJob(
    private val op: Int,
    private val callback: ResultCallback?,
    private val delayMillis: Long,
    private val service: RemoteService?
) {
    suspend fun run() {
        when (op) {
            0 -> {
                val total = VpnServiceController.getTrafficTotal()
                SessionTracker.syncSession()
                callback!!.deliver(total > 0L)
            }
            1 -> {
                val upload = VpnServiceController.getTrafficUpload()
                SessionTracker.syncSession()
                // Unlike op 0's check of above zero, any nonzero upload value, including a
                // negative one, counts as true.
                callback!!.deliver(upload != 0L)
            }
            else -> {
                // If the coroutine is cancelled during the delay, nothing after it runs.
                delay(delayMillis)
                val remote = service!!
                // Locking the service instance clears retryJob and retryState as one step for any
                // code that also synchronizes on it.
                synchronized(remote) {
                    remote.retryJob = null
                    remote.retryState.clear()
                }
                ServiceLocator.report(SnapshotReason.UNKNOWN_RETRY)
                remote.restartSession("UNKNOWN_RETRY")
            }
        }
    }
}
