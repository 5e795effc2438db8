/*
 * Performs one poll step chosen by variant and sends the outcome to sink. Variant 0 refreshes
 * Delays and sends its cachedValue. Variant 1 sends Flows.readFlag() and variant 2 sends
 * Delays.readStatus(). Any other variant clears Delays and sends an empty string. invoke runs a
 * fresh copy holding the same variant and sink.
 */
package app.poll

import app.coroutine.Delays
import app.coroutine.Flows
import kotlinx.coroutines.CoroutineScope

class PeriodicTicker(
    private val variant: Int,
    private val sink: ErrorCallback,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        create(scope).invokeSuspend()
    }

    private fun create(apply: CoroutineScope): PeriodicTicker =
        PeriodicTicker(variant, sink)

    private suspend fun invokeSuspend(): Any? {
        when (variant) {
            0 -> {
                Delays.refresh()
                val payload = Delays.cachedValue
                sink.invoke(payload)
                return Unit
            }

            1 -> {
                val payload = Flows.readFlag()
                sink.invoke(payload)
                return Unit
            }

            2 -> {
                val payload = Delays.readStatus()
                sink.invoke(payload)
                return Unit
            }

            else -> {
                // Every variant other than 0, 1 and 2, negatives included, lands here.
                Delays.clear()
                val payload = ""
                sink.invoke(payload)
                return Unit
            }
        }
    }
}
