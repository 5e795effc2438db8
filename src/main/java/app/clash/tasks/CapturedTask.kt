package app.clash.tasks

import app.service.ServiceHandle
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Hands the app's notification texts to the remote service; null when it did not take them. */
class CapturedTask(
    private val remote: Any,
    continuation: Continuation<*>?,
    private val params: Any?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        (remote as ServiceHandle).updateNotification(Gson().toJson(params)).takeIf { it }
}
