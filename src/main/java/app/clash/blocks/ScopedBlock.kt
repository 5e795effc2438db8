package app.clash.blocks

import app.pipeline.VpnServiceController
import kotlin.coroutines.Continuation

/** The generic action call: sends the action to the remote service and answers with its result. */
class ScopedBlock(private val payload: Any?, continuation: Continuation<*>?, private val kind: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        var answer: Any? = null
        VpnServiceController.invokeAction(payload as String) { answer = it }
        return answer
    }
}
