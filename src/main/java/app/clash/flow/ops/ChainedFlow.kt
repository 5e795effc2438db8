package app.clash.flow.ops

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/** [upstream] with [action] run on each value before it is passed on. */
class ChainedFlow(upstream: Flow<Any?>, action: suspend (Any?) -> Unit) : Flow<Any?> by upstream.onEach({ action(it) })
