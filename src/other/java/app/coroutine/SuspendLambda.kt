/*
 * Runs one of six suspendable actions chosen by caseId against the object in data. Cases 0 and 1
 * run a CounterBlock for a Provider through Flows, and case 2 hands the Provider a callback and
 * suspends until the continuation is resumed. Case 3 emits ticks to the FlowCollector passed as
 * p1, and the remaining cases open or close a Gate.
 */
package app.coroutine

import app.service.vpn.Gate
import app.service.vpn.Provider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.delay

class SuspendLambda(private val caseId: Int, var data: Any?) {

    suspend operator fun invoke(p1: Any?): Any? {
        // Data must hold the type the chosen branch casts to, or the cast throws
        // ClassCastException.
        return when (caseId) {
            0 -> {
                Flows.execute(CounterBlock(data as Provider, 0))
            }
            1 -> {
                Flows.execute(CounterBlock(data as Provider, 1))
            }
            2 -> {
                val provider = data as Provider
                suspendCancellableCoroutine<Any?> { continuation ->
                    val callback = ContinuationCallback(continuation)
                    try {
                        provider.request(callback)
                    } catch (e: Exception) {
                        // Report the failure only while the call has not been resumed or cancelled yet
                        if (continuation.isActive) {
                            continuation.resumeWith(Result.failure(e))
                        }
                    }
                }
            }
            3 -> {
                // Emits a tick every 10 seconds, forever
                val collector = p1 as FlowCollector<Unit>
                // The first tick arrives only after a full wait, and the loop ends only on
                // cancellation or when emit throws.
                delay(10_000L)
                while (true) {
                    collector.emit(Unit)
                    delay(10_000L)
                }
            }
            // Any caseId other than 0 to 4, including negative values, falls through to close.
            4 -> (data as Gate).open()
            else -> (data as Gate).close()
        }
    }
}
