package app.clash.callbacks

import com.mivario.clash.core.Core

/** Sends a JSON action to the core; the core's reply goes to the given handler (a (String) -> Unit). */
class CoreCallback(private val kind: Int) : (String, Any) -> Any? {
    override fun invoke(payload: String, handler: Any): Any? {
        @Suppress("UNCHECKED_CAST")
        Core.invokeAction(payload, handler as (String) -> Any?)
        return Unit
    }
}
