package app.clash.service

import kotlin.coroutines.Continuation

/** Turns a binding event (the service's binder, or null once it disconnects) into (binder, error text). */
class BindingStep(private val kind: Int, continuation: Continuation<*>?) : suspend (Any?) -> Any? {
    override suspend fun invoke(binder: Any?): Any? =
        if (binder != null) Pair(binder, null) else Pair(null, "Service disconnected")
}
