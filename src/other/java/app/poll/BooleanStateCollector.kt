/*
 * Reads a nullable Boolean from source and writes it with Flows.writeFlag. It then refreshes
 * Delays and always passes true to sink. invoke runs a fresh copy holding the same source and
 * sink.
 */
package app.poll

import app.coroutine.Delays
import app.coroutine.Flows
import kotlinx.coroutines.CoroutineScope

class BooleanStateCollector(
    private val source: ArgumentHolder,
    private val sink: ErrorCallback,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        create(scope).invokeSuspend()
    }

    private fun create(apply: CoroutineScope): BooleanStateCollector =
        BooleanStateCollector(source, sink)

    private suspend fun invokeSuspend(): Any? {
        // A non-Boolean value throws ClassCastException, and null becomes false.
        val rawBool = source.value as Boolean?
        val value = rawBool ?: false
        Flows.writeFlag(value)
        Delays.refresh()
        val payload = true
        sink.invoke(payload)
        return Unit
    }
}
