package app.clash.tasks

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

/** The settled states of a connection: a remote, or an error text. */
class StateFilterFlow(upstream: Flow<Pair<Any?, String?>>, private val kind: Int) :
    Flow<Pair<Any?, String?>> by upstream.filter({ it.first != null || it.second != null })
