/*
 * Waits for the first binding state of an intent holder and runs its task on Dispatchers.Default
 * with a shared flag.
 */
package app.service.vpn

import app.core.IntentHolder
import app.coroutines.ServiceTaskContinuation
import app.flow.FlowOperator
import app.service.tasks.SuspendTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class ReadyWaiter(private val service: IntentHolder, private val flag: Ref.BooleanRef, private val mode: Int) {

    suspend fun await(): Any {
        // The first binding state carries either a target or an error message
        val (task, error) = FlowOperator(service.bindingState, 22).first()
        return task?.let {
            // Mode 0 runs a SuspendTask; any other mode runs a ServiceTaskContinuation.
            val result = if (mode == 0) {
                withContext(Dispatchers.Default, SuspendTask(it, null, flag, 7))
            } else {
                withContext(Dispatchers.Default, ServiceTaskContinuation(it, null, flag))
            }
            // A missing task or a null task result both throw with the state's error message.
            result ?: throw Exception(error)
        } ?: throw Exception(error)
    }
}
