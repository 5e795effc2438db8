package app.clash.tasks

import android.os.IBinder
import app.clash.service.ServiceBinder
import kotlin.coroutines.Continuation

/** Publishes a binding step on the binder's status, as long as [token] still owns the binder. */
class BindingTask(
    private val binder: ServiceBinder,
    private val token: Long,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(step: Any?) {
        val (service, message) = step as Pair<*, *>
        val remote = (service as IBinder?)?.let { binder.asRemote(it) }
        synchronized(binder.ownership) {
            if (binder.ownership.token != token) return
            binder.binding.set(remote?.let { Pair(token, it) })
            binder.statusFlow.value = Pair(remote, message as String?)
        }
    }
}
