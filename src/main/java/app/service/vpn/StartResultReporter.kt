/*
 * Turns a session start error into an operation result, records a stopped snapshot on failure and
 * delivers the result to the callback, all under VpnState.lock so these steps don't interleave
 * with other users of that lock.
 */
package app.service.vpn

import app.service.CallbackInterface
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import kotlinx.coroutines.sync.withLock

class StartResultReporter(private val sessionError: String?, private val remoteService: RemoteService, private val callback: CallbackInterface?) {

    suspend fun run() {
        VpnState.lock.withLock {
            val reason = sessionError.orEmpty()
            // A null or empty error means success; "init failed" maps to CORE_INIT_FAILED and any
            // other text to CONFIG_LOAD_FAILED, keeping the text as the message.
            val result = when {
                reason.isEmpty() -> ServiceOperationResult.success()
                reason == "init failed" ->
                    ServiceOperationResult.failure(
                        "CORE_INIT_FAILED",
                        reason
                    )

                else ->
                    ServiceOperationResult.failure(
                        "CONFIG_LOAD_FAILED",
                        reason
                    )
            }
            if (!result.success) {
                VpnState.snapshot = SessionSnapshot.stopped(
                    result.errorCode,
                    result.message
                )
            }
            remoteService.deliverResult(callback, result)
        }
    }
}
