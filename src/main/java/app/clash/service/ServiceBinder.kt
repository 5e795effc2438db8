/*
 * One service connection: bind binds the service by its intent (ServiceTask kind 7), the binding
 * publishes (remote or null, error text) on statusFlow, and call awaits the remote and calls it
 * (ServiceTask kind 3 and its last branch). release drops the binding.
 */
package app.clash.service

import android.content.Intent
import android.os.IBinder
import app.clash.runtime.ServiceTask
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ServiceBinder(val intent: Intent) {
    /** The token of the binding that may still report; 0 when none. */
    class Ownership {
        var token = 0L
    }

    val statusFlow = MutableStateFlow<Pair<Any?, String?>>(Pair(null, null))
    val remoteFlow: StateFlow<Pair<Any?, String?>> get() = statusFlow
    val ownership = Ownership()
    var onError: ((String) -> Unit)? = null

    /** (token, remote) of the live binding, or null. */
    val binding = AtomicReference<Pair<Long, Any?>?>(null)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var lastToken = 0L

    /** The remote interface over the binder that the service handed back. */
    open fun asRemote(binder: IBinder): Any = binder

    fun bind() {
        val token = synchronized(ownership) {
            lastToken++
            ownership.token = lastToken
            lastToken
        }
        statusFlow.value = Pair(null, null)
        scope.launch { ServiceTask(7, null, this@ServiceBinder, token).run(this) }
    }

    fun release() {
        synchronized(ownership) { ownership.token = 0L }
        scope.coroutineContext.cancelChildren()
        binding.set(null)
        statusFlow.value = Pair(null, "Service connection released")
    }

    /** Awaits the remote (or its error) and runs [block] on it; a missing remote throws its error text. */
    suspend fun <R> call(block: suspend (Any) -> R): R {
        val state = remoteFlow.first { it.first != null || it.second != null }
        val remote = state.first ?: throw Exception(state.second as String)
        return withContext(Dispatchers.Default) { block(remote) }
    }
}
