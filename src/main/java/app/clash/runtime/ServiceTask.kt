/*
 * Runs one of ten small coroutine jobs, chosen by an integer kind fixed at construction, with
 * three untyped arguments cast to whatever that job needs. The jobs register listeners and
 * broadcast receivers that live until a producer scope closes, turn callback calls into suspending
 * results, and bind and await a remote service. Others answer the plugin's calls, start or stop
 * the core's listeners and poll foreground state. A caller builds the task with
 * the kind and arguments, then calls run once with the coroutine receiver that job expects; a
 * wrong pairing fails with a ClassCastException at the first cast. Kind 13 is also reused by the
 * default branch.
 */
package app.clash.runtime

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.clash.blocks.ScopedBlock
import app.clash.bridge.BridgeCall
import app.clash.core.BindServiceBlock
import app.clash.core.ContinuationCallback
import app.clash.core.CoreService
import app.clash.plugin.PluginHost
import app.clash.receiver.ScopeReceiver
import app.clash.reply.ReplyHandle
import app.clash.service.BindingStep
import app.clash.service.ServiceBinder
import app.clash.tasks.BindingTask
import app.clash.tasks.CapturedTask
import app.clash.util.ReceiverRelease
import app.core.Analytics
import app.core.Receivers
import app.core.deliverResult
import app.service.CoreListenerAction
import app.service.CoreStartResult
import app.service.ServiceHandle
import app.service.SmartPauseController
import app.service.SmartPauseHost
import com.mivario.clash.service.models.NotificationParams
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import state.AppCompanion

/**
 * The three arguments have no fixed meaning: each branch of run reads only the ones it needs and
 * ignores the rest, so kind 9, for example, never reads contextArg.
 */
class ServiceTask(
    private val taskKind: Int,
    private val contextArg: Any?,
    private val primaryArg: Any?,
    private val secondaryArg: Any?,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun run(receiver: Any?): Any? {
        // Any kind not listed below falls to the else branch, so an unknown number is not rejected
        // but runs as a service wait.
        return when (taskKind) {
            2 -> {
                val service = contextArg as ServiceHandle
                val method = primaryArg as String
                val payload = secondaryArg as String
                suspendCancellableCoroutine<Any?> { cont ->
                    val callback = ContinuationCallback(cont)
                    try {
                        service.callService(method, payload, callback)
                    } catch (e: Exception) {
                        // Only exceptions thrown synchronously by callService land here; the
                        // isActive check avoids a second resume when the callback already resumed
                        // or the coroutine was cancelled.
                        if (cont.isActive) cont.resumeWithException(e)
                    }
                }
            }
            3 -> {
                val binder = primaryArg as ServiceBinder
                val params = secondaryArg as NotificationParams
                // Suspends until the filtered remote flow yields its first value, a pair of the
                // remote object (or null) and a message used as error text.
                val state = binder.remoteFlow.first { it.first != null || it.second != null }
                val remote = state.first
                val result = if (remote != null) {
                    withContext(Dispatchers.Default, CapturedTask(remote, null, params))
                } else {
                    null
                }
                // Both a missing remote and a null result from the captured task end in an
                // Exception carrying state.second.
                result ?: throw Exception(state.second as String)
            }
            6 -> {
                val context = secondaryArg as Context
                val scope = receiver as ProducerScope<Any?>
                val filter = IntentFilter()
                (primaryArg as (IntentFilter) -> Unit)(filter)
                val broadcastReceiver = ScopeReceiver(scope, 1)
                // On API 33 and above registration goes through Receivers; older releases use the
                // plain registerReceiver overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Receivers.registerReceiver(context, broadcastReceiver, filter)
                } else {
                    context.registerReceiver(broadcastReceiver, filter)
                }
                // When collection stops, ReceiverRelease runs, tying the receiver's lifetime to
                // the flow.
                scope.awaitClose(ReceiverRelease(context, broadcastReceiver, 1))
                Unit
            }
            7 -> {
                val binder = primaryArg as ServiceBinder
                val token = secondaryArg as Long
                // Any failure while binding or collecting is kept in outcome rather than thrown,
                // so the ownership check below always runs.
                val outcome = runCatching {
                    val application = AppCompanion.application
                    val intent = binder.intent
                    val connection = callbackFlow(BindServiceBlock(application, intent, null, 3))
                    val steps = connection.map(BindingStep(4, null))
                    // Collecting keeps the binding alive until the flow finishes; the values
                    // themselves are discarded.
                    steps.onEach(BindingTask(binder, token, null, 3)).collect()
                }
                val ownership = binder.ownership
                // only the binding that still owns the token reports its end
                val released = synchronized(ownership) {
                    // Example: this run holds token 5 but a newer bind already stored 6, so the
                    // check fails, nothing is reset and no error is reported, leaving the newer
                    // binding's status alone.
                    if (ownership.token != token) {
                        false
                    } else {
                        ownership.token = 0L
                        true
                    }
                }
                val message = if (released) {
                    // A finish without an exception still reports, using the fallback text.
                    outcome.exceptionOrNull()?.message ?: "Service binding ended unexpectedly"
                } else {
                    null
                }
                if (message != null) {
                    // Status is set to a null remote with the message before onError fires, so
                    // observers of the flow and the callback see the same text.
                    binder.statusFlow.value = Pair(null, message)
                    binder.onError?.invoke(message)
                }
                Unit
            }
            8 -> {
                val payload = (contextArg as BridgeCall).arguments!! as String
                val reply = primaryArg as ReplyHandle
                // The payload must be a non-null string or the cast fails before any work starts;
                // deliverResult gets the work block, reply.success as result sink and the plugin
                // host's handler.
                deliverResult(ScopedBlock(payload, null, 10), reply::success, (secondaryArg as PluginHost).handler)
                Unit
            }
            9 -> {
                // A missing argument map is treated as empty, so every key takes its default.
                val args = (primaryArg as BridgeCall).arguments as Map<*, *>? ?: emptyMap<Any?, Any?>()
                val enabled = args["enabled"] as? Boolean ?: false
                // Non-string entries are dropped, so ["home", 3] becomes ["home"]; a missing or
                // non-list value yields an empty list.
                val trustedNetworks = (args["trustedNetworks"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                // closeConnections defaults to true, while enabled defaults to false.
                val closeConnections = args["closeConnections"] as? Boolean ?: true
                val triggerApplications = (args["triggerApplications"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                val reply = secondaryArg as ReplyHandle
                reply.success(CoreService.applyNetworkRules(enabled, trustedNetworks, closeConnections, triggerApplications))
                Unit
            }
            11 -> {
                val scope = receiver as CoroutineScope
                val method = primaryArg as String
                val send = secondaryArg as (String, Any) -> Any?
                val result = suspendCoroutine<Any?> { cont ->
                    val request = JsonObject()
                    // For method "start" the request serialises as
                    // {"id":"native-start","method":"start","data":null}.
                    request.addProperty("id", "native-$method")
                    request.addProperty("method", method)
                    request.add("data", JsonNull.INSTANCE)
                    val payload = request.toString()
                    Analytics.log("core_listener_action", mapOf("method" to method, "phase" to "dispatch"))
                    send(payload, CoreListenerAction(scope, method, cont))
                } as CoreStartResult
                Analytics.log(
                    "core_listener_action",
                    mapOf("method" to method, "phase" to "complete", "result" to result.success),
                )
                result
            }
            12 -> {
                val scope = receiver as CoroutineScope
                val controller = secondaryArg as SmartPauseController
                var lastInterval: Long? = null
                // Polls until the scope is cancelled; delay is also cancellable, so cancellation
                // ends the loop promptly.
                while (scope.isActive) {
                    val changed: Boolean
                    val interval: Long
                    // Controller fields are read and lastForeground written under the controller's
                    // lock, so one pass sees a consistent snapshot.
                    synchronized(controller) {
                        val foreground = controller.evaluate()
                        changed = foreground != controller.lastForeground
                        controller.lastForeground = foreground
                        val idle = controller.pauseRequested || !controller.enabled ||
                            controller.pendingPause || controller.installedApps.isEmpty()
                        val monitor = controller.state
                        // 250 ms while active and no selected app is in front, 1 s otherwise
                        interval = if (!idle &&
                            (!controller.monitoring || monitor.pendingPackage !in controller.installedApps)
                        ) {
                            250L
                        } else {
                            1000L
                        }
                    }
                    // The interval is logged on the first pass and afterwards only when it
                    // changes, not on every tick.
                    if (lastInterval == null || interval != lastInterval) {
                        Analytics.log("foreground_poll_interval", mapOf("interval_ms" to interval))
                        lastInterval = interval
                    }
                    if (changed) {
                        // The listener is called outside the lock, after the snapshot is taken.
                        controller.listener.onForegroundChanged()
                    }
                    delay(interval)
                }
                Unit
            }
            13 -> {
                val host = contextArg as SmartPauseHost
                val ref = primaryArg as Ref.ObjectRef<Any?>
                // The awaited value is stored in the shared ref, so whoever created ref reads it
                // after run returns.
                ref.element = host.awaitCore()
                Unit
            }
            else -> {
                val binder = primaryArg as ServiceBinder
                val state = binder.remoteFlow.first { it.first != null || it.second != null }
                val remote = state.first
                val result = if (remote != null) {
                    // Runs kind 13 with the remote as host and secondaryArg as the ref, so the
                    // awaited core lands in the caller's ref and this branch returns Unit rather
                    // than the core.
                    withContext(Dispatchers.Default) {
                        ServiceTask(13, remote, secondaryArg, null).run(null)
                    }
                } else {
                    null
                }
                // As in kind 3, a null remote throws with state.second as the message.
                result ?: throw Exception(state.second as String)
            }
        }
    }
}
