/*
 * Shuts CommonService down at most once. The isShutdown check and the shutdown call both sit under
 * shutdownMutex, so concurrent callers wait in turn and later ones return success without shutting
 * down again.
 */
package app.service

import app.logging.ServiceLogger
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.models.ServiceOperationResult
import kotlinx.coroutines.sync.withLock

class ShutdownCommonCoroutine(
    private val commonService: CommonService,
) {
    /**
     * These are never reassigned here, so run always logs user_stop and passes userInitiated as
     * true.
     */
    private var reason: String = "user_stop"
    private var userInitiated: Boolean = true

    @Suppress("KotlinConstantConditions", "ComplexMethod", "NestedBlockDepth")
    suspend fun run(): ServiceOperationResult {
        commonService.shutdownMutex.withLock {
            if (commonService.isShutdown) {
                return ServiceOperationResult.success()
            }
            ServiceLogger.log("CommonService shutdown: $reason")
            commonService.shutdown(userInitiated, true)
        }
        return ServiceOperationResult.success()
    }

}
