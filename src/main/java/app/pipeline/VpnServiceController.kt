/*
 * Runs each operation on one lazily created StartAction under a coroutine timeout: usually 5 s, 30
 * s for starting and 12 s for stopping. A failure or timeout becomes a default value, a
 * SERVICE_DISCONNECTED failure result or a failed Result, depending on the method, instead of an
 * exception. All methods share the single instance behind bridge, and reset acts on that instance.
 */
package app.pipeline

import app.clash.core.ContinuationCallback
import app.service.StartAction
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.VpnOptions
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import state.AppCompanion
import kotlinx.coroutines.CoroutineScope

internal object VpnServiceController {

    /**
     * Kotlin's lazy keeps its first value for good, so every read of bridge returns the same
     * StartAction, even after reset.
     */
    private val serviceHolder = lazy { StartAction() }

    var engine: CoroutineScope? = null

    val bridge: StartAction get() = serviceHolder.value

    fun reset() = bridge.reset()

    /**
     * Suspends until the listener delivers the result. If issuing the call throws,
     * the error is logged and the caller is resumed with it.
     */
    suspend fun callService(call: (ContinuationCallback) -> Unit): Any? = suspendCancellableCoroutine { continuation ->
        val listener = ContinuationCallback(continuation)
        // This catch sees only exceptions thrown while issuing the call; a result that arrives
        // later reaches the caller through the listener.
        try {
            call(listener)
        } catch (e: Exception) {
            AppCompanion.log("awaitIResultInterface $e")
            // Resuming a continuation twice throws, so an exception thrown after the listener has
            // already resumed is only logged.
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }
    }

    suspend fun isConnected(): Boolean {
        val service = bridge
        // runCatching also catches the TimeoutCancellationException from withTimeout, so a service
        // that does not answer within 5 s reads as false.
        return runCatching { withTimeout(5000L) { service.isConnected() } }
            .getOrDefault(false)
    }

    suspend fun initService(name: String, value: String): Any? {
        val service = bridge
        // On error the caller gets a failure object carrying the exception message rather than a
        // thrown exception.
        return runCatching { withTimeout(5000L) { service.init(name, value) } }
            .getOrElse { ServiceOperationResult.failure("SERVICE_DISCONNECTED", it.message) }
    }

    suspend fun startVpn(options: VpnOptions, runLastResult: Long): Any? {
        val service = bridge
        // Starting gets the longest limit, 30 s, against 5 s for most other calls.
        return runCatching { withTimeout(30000L) { service.startVpn(options, runLastResult) } }
            .getOrElse { ServiceOperationResult.failure("SERVICE_DISCONNECTED", it.message) }
    }

    suspend fun updateVpn(options: VpnOptions, runLastResult: Long): Any? {
        val service = bridge
        return runCatching { withTimeout(5000L) { service.updateVpn(options, runLastResult) } }
            .getOrElse { ServiceOperationResult.failure("SERVICE_DISCONNECTED", it.message) }
    }

    suspend fun stopVpn(): Any? {
        val service = bridge
        // Stopping is allowed 12 s before it reports SERVICE_DISCONNECTED.
        return runCatching { withTimeout(12000L) { service.stopVpn() } }
            .getOrElse { ServiceOperationResult.failure("SERVICE_DISCONNECTED", it.message) }
    }

    suspend fun updateFlag(flag: Boolean) {
        val service = bridge
        // The outcome is discarded, so a failed or timed-out flag update goes unnoticed by the
        // caller.
        runCatching {
            withTimeout(5000L) {
                service.updateFlag(flag)
            }
        }
    }

    suspend fun updateNotification(params: NotificationParams): Result<Any?> {
        val service = bridge
        return runCatching {
            withTimeout(5000L) {
                service.updateNotification(params)
            }
        }
    }

    suspend fun applyConfig(
        timeout: Boolean,
        dnsAddrs: List<String>,
        useFilters: Boolean,
        dnsFilters: List<String>,
    ): Any? {
        val service = bridge
        // Unlike initService, a failure here yields false, not a failure result.
        return runCatching {
            withTimeout(5000L) {
                service.applyConfig(timeout, dnsAddrs, useFilters, dnsFilters)
            }
        }.getOrDefault(false)
    }

    suspend fun queryStats(query: String): Result<Any?> {
        // A new empty map is passed on each call; this method does not return its contents.
        val stats = HashMap<String, Any?>()
        val service = bridge
        return runCatching {
            withTimeout(5000L) {
                service.queryStats(query, stats)
            }
        }
    }

    suspend fun invokeAction(method: String, onResult: (Any?) -> Unit): Result<Any?> {
        val chunks = ArrayList<Any?>()
        val service = bridge
        return runCatching {
            withTimeout(5000L) {
                service.invokeAction(method, chunks, onResult)
            }
        }
    }

    suspend fun getTrafficTotal(): Long {
        val service = bridge
        return runCatching {
            withTimeout(5000L) {
                service.getTrafficTotal()
            }
        }.getOrNull() ?: 0L
    }

    suspend fun getTrafficUpload(): Long {
        val service = bridge
        return runCatching {
            withTimeout(5000L) {
                service.getTrafficUpload()
            }
        }.getOrNull() ?: 0L
    }

    suspend fun checkAlive(): Boolean {
        val service = bridge
        return runCatching { withTimeout(5000L) { service.checkAlive() } }
            .getOrDefault(false)
    }

    suspend fun isVpnRunning(): Boolean {
        val service = bridge
        // A null answer and a failure both count as not running.
        return runCatching { withTimeout(5000L) { service.isRunning() } }
            .getOrNull() ?: false
    }

    /**
     * Sends a restart request; if it fails, resets the service connection
     * and waits for the service again with a longer timeout.
     */
    suspend fun restartWithRetry(): Result<Any?> {
        val service = bridge
        val first = runCatching {
            withTimeout(5000L) {
                service.restart()
            }
        }
        if (first.isSuccess) {
            return first
        }
        // The following read of bridge returns the same instance, so the retry uses the connection
        // that reset just acted on.
        bridge.reset()
        val retryService = bridge
        // Then wait for the service to come back
        return runCatching {
            // Together with the first attempt, the worst case is about 13 s before a failed Result
            // comes back.
            withTimeout(8000L) {
                retryService.awaitRestart()
            }
        }
    }

}
