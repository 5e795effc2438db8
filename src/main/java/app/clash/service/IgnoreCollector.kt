package app.clash.service

import kotlinx.coroutines.flow.FlowCollector

/** Collects a flow for its side effects only. */
object IgnoreCollector : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = Unit
}
