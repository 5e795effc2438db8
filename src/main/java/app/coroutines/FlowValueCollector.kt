package app.coroutines

import app.clash.service.ServiceBinder
import kotlinx.coroutines.flow.FlowCollector

/** Publishes each (remote, error) step of a binding on the binder's status. */
class FlowValueCollector(private val target: Any?, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (target as ServiceBinder).statusFlow.value = value as Pair<Any?, String?>
    }
}
