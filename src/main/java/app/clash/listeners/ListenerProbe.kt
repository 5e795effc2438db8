package app.clash.listeners

import app.clash.callbacks.CoreCallback
import app.clash.runtime.ServiceTask
import app.service.CoreStartResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One try at starting the core's listeners: the core's answer to "startListener". */
class ListenerProbe(private val kind: Int, continuation: Continuation<*>?, private val mode: Int) : suspend () -> CoreStartResult {
    override suspend fun invoke(): CoreStartResult =
        withContext(Dispatchers.IO) { ServiceTask(11, null, "startListener", CoreCallback(9)).run(this) } as CoreStartResult
}
