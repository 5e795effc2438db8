/*
 * Starts the core by running a ServiceTask on the IO dispatcher and returning its success
 * flag, and starts core listeners by calling a probe until it succeeds or fails for good. The
 * default wrappers supply fixed CoreCallback and ListenerProbe arguments.
 */
@file:JvmName("ServiceStartKt")

package app.service

import app.clash.callbacks.CoreCallback
import app.clash.listeners.ListenerProbe
import app.clash.runtime.ServiceTask
import com.mivario.clash.service.models.ServiceOperationResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun startCoreWithConfig(
    method: String,
    block: CoreCallback,
): Boolean {
    // Suspends until the task finishes in the given context, and only its success field is
    // returned.
    return (withContext(Dispatchers.IO) { ServiceTask(11, null, method, block).run(this) } as CoreStartResult).success
}

suspend fun startCore(method: String): Boolean {
    return startCoreWithConfig(
        method = method,
        block = CoreCallback(9)
    )
}

suspend fun startListeners(listener: ListenerProbe): ServiceOperationResult {
    // Up to 7 retries, 100 ms apart, while the failure reports the port in use.
    var retries = 7
    var result = listener()
    while (!result.success) {
        // A failure with the port not in use returns at once; otherwise the probe runs at most 8 times (1
        // call plus 7 retries) before the failure is returned.
        if (!result.portInUse || retries == 0) {
            return ServiceOperationResult.failure(
                errorCode = "PROXY_LISTENER_START_FAILED",
                message = result.message ?: "Core listeners did not start",
            )
        }
        retries--
        delay(100L)
        result = listener()
    }
    return ServiceOperationResult.success()
}

suspend fun startListenersDefault(): ServiceOperationResult {
    return startListeners(
        listener = ListenerProbe(1, null, 1)
    )
}
