/*
 * Stops the common service once, holding the service's lock so concurrent shutdown calls run one
 * after another; a service that is already stopped reports success without logging or stopping
 * again.
 */
package app.service.vpn

import state.AppCompanion
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.models.ServiceOperationResult
import kotlinx.coroutines.sync.withLock

internal class ServiceShutdownTask(
    private val service: CommonService
) {
    suspend fun run(): ServiceOperationResult = service.lock.withLock {
        if (service.isStopped) {
            return@withLock ServiceOperationResult.success()
        }

        val reason = "user_stop"
        AppCompanion.log("CommonService shutdown: $reason")
        service.stop(true)
        ServiceOperationResult.success()
    }
}
