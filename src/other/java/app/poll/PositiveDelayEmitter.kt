/*
 * Reads a delay from Flows, refreshes Delays, then sends sink a Boolean. Variant 0 sends true only
 * for a positive delay; other variants send true for any nonzero delay.
 */
package app.poll

import app.coroutine.Flows
import app.coroutine.Delays
import kotlinx.coroutines.CoroutineScope

class PositiveDelayEmitter(
    private val variant: Int,
    private val sink: ErrorCallback,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        create(scope).invokeSuspend()
    }

    private fun create(apply: CoroutineScope): PositiveDelayEmitter =
        PositiveDelayEmitter(variant, sink)

    private suspend fun invokeSuspend(): Any? {
        val delay = when (variant) {
            0 -> Flows.readDelay()
            else -> Flows.readPendingDelay()
        }

        Delays.refresh()

        // For a delay of -5, variant 0 sends false while other variants send true.
        val payload = when (variant) {
            0 -> delay > 0L
            else -> delay != 0L
        }
        sink.invoke(payload)
        return Unit
    }
}
