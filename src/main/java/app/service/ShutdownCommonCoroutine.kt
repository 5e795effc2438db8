/*
 * Shuts CommonService down at most once. The isStopped check and the stop call both sit under
 * its lock, so concurrent callers wait in turn and later ones return success without shutting
 * down again.
 */
package app.service

import com.mivario.clash.service.CommonService
import com.mivario.clash.service.models.ServiceOperationResult
import kotlinx.coroutines.sync.withLock
import state.AppCompanion

class ShutdownCommonCoroutine(
    private val commonService: CommonService,
) {
    /**
     * This is never reassigned here, so run always logs user_stop.
     */
    private var reason: String = "user_stop"

    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun run(): ServiceOperationResult {
        commonService.lock.withLock {
            if (commonService.isStopped) {
                return ServiceOperationResult.success()
            }
            AppCompanion.log("CommonService shutdown: $reason")
            commonService.stop(true)
        }
        return ServiceOperationResult.success()
    }

}
