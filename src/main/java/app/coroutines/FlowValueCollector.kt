package app.coroutines

import app.clash.service.ServiceBinder
import kotlinx.coroutines.flow.FlowCollector

/** Hands each value on: kind 3 publishes a binding's (remote, error) step on the binder's status; other kinds emit it to a collector. */
class FlowValueCollector(private val target: Any?, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 3) {
            (target as ServiceBinder).statusFlow.value = value as Pair<Any?, String?>
        } else {
            (target as FlowCollector<Any?>).emit(value)
        }
    }
}
