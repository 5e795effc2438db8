package app.clash.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** [upstream] with each value passed through [transform]. */
class TransformingFlow(upstream: Flow<Any?>, transform: suspend (Any?) -> Any?, private val kind: Int) :
    Flow<Any?> by upstream.map({ transform(it) })
