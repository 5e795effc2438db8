/*
 * Carries out one queued stop request under the shared VpnState mutex, so it never overlaps other
 * holders of that lock, and always delivers exactly one result to the callback.
 */
package app.service

import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.ServiceOperationResult
import kotlinx.coroutines.sync.withLock

class StopServiceCoroutine(
    private val generation: Long,
    private val remoteService: RemoteService,
    private val sessionArg: ResultCallback,
) {
    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun run() {
        VpnState.mutex.withLock {
            val currentGeneration = generation
            // A stop created as generation 3 that finds stopGeneration at 4 fails as superseded
            // and stops nothing.
            if (currentGeneration != remoteService.stopGeneration.get()) {
                RemoteService.deliverResult(
                    sessionArg,
                    ServiceOperationResult.failure("INTERNAL_ERROR", "Superseded stop"),
                )
            } else {
                RemoteService.markTransition(remoteService, "explicit_stop_commit")

                val stopResult = remoteService.performStop()

                RemoteService.deliverResult(sessionArg, stopResult)
            }
        }
    }
}
