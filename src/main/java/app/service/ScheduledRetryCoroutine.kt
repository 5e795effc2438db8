/*
 * Waits the given delay, then runs a backoff retry only if no newer transition has begun since
 * scheduling.
 */
package app.service

import com.mivario.clash.service.RemoteService
import kotlinx.coroutines.delay

class ScheduledRetryCoroutine(
    private val delayMillis: Long,
    private val remoteService: RemoteService,
    private val generation: Long,
) {
    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun run() {
        delay(delayMillis)
        // The lock clears retryJob and advances the backoff together with the generation check.
        // The early return skips the reconcile, which is requested outside the lock.
        synchronized(remoteService) {
            remoteService.retryJob = null
            // A newer transition has started since this retry was scheduled.
            if (remoteService.transitionGeneration.get() != generation) return
            remoteService.retryBackoff.advance()
        }
        remoteService.requestReconcile("transition_retry")
    }

}
