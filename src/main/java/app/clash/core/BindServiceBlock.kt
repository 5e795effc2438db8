package app.clash.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlin.coroutines.Continuation

/**
 * Binds the service of [intent] while the flow is collected: sends its binder on connect and null
 * on disconnect; a binding that dies or cannot be made ends the flow with an error.
 */
class BindServiceBlock(
    private val context: Context,
    private val intent: Intent,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (ProducerScope<Any?>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Any?>) {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                scope.trySend(service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                scope.trySend(null)
            }

            override fun onBindingDied(name: ComponentName?) {
                scope.close(IllegalStateException("Service binding died"))
            }

            override fun onNullBinding(name: ComponentName?) {
                scope.close(IllegalStateException("Service returned no binder"))
            }
        }
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            scope.close(IllegalStateException("Service could not be bound"))
        }
        scope.awaitClose { runCatching { context.unbindService(connection) } }
    }
}
