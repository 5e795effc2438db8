/*
 * Serializes stop requests on the service's stopMutex. An already stopped service gets success
 * with no log line; otherwise the reason is logged and stop(true) runs.
 */
package app.service.vpn

import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.ServiceOperationResult
import kotlinx.coroutines.sync.withLock
import state.AppCompanion

class ServiceStopOperation(
    private val service: VpnService,
    private val reason: String,
) {
    suspend fun run(): ServiceOperationResult = service.stopMutex.withLock {
        if (service.isStopped) {
            ServiceOperationResult.success()
        } else {
            AppCompanion.log("VpnService shutdown: $reason")
            service.stop(true)
            // Success is returned once stop(true) returns; only an exception escapes this path.
            ServiceOperationResult.success()
        }
    }
}
