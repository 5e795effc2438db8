/*
 * The app's plugin: routes the Flutter side's method calls to the handler jobs, on the main
 * thread's scope, and answers through the call's reply (JSON for session operations).
 */
package app.clash.plugin

import android.os.Handler
import android.os.Looper
import app.channel.ResultCallback
import app.clash.bridge.BridgeCall
import app.clash.reply.ReplyHandle
import app.clash.runtime.ServiceTask
import app.coroutines.ServiceTaskContinuation
import app.pipeline.VpnServiceController
import app.remote.DelayedRetryJob
import app.remote.ProxyToggleJob
import app.remote.RemoteSessionProbe
import app.remote.ServiceStartJob
import app.state.ToggleHolder
import com.google.gson.Gson
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import netutil.NetworkUtils
import network.monitor.ConnectivityMonitor
import state.AppCompanion

/**
 * One instance serves all calls; each method call is handled in its own coroutine on the main
 * scope, so handlers run on the main thread, but replies may come in the order their work finishes
 * rather than the order calls arrived.
 */
class PluginHost {
    val handler = Handler(Looper.getMainLooper())
    /**
     * The same scope becomes VpnServiceController.engine below, so cancelling the engine also
     * cancels calls still running here.
     */
    private val scope = MainScope()
    private val gson = Gson()

    /** The connectivity stream the app's screens listen to. */
    val connectivity = ConnectivityMonitor(AppCompanion.application, NetworkUtils(AppCompanion.application))

    init {
        // The Flutter side's work: MainActivity's end cancels it.
        VpnServiceController.engine = scope
    }

    fun onMethodCall(call: BridgeCall, reply: ReplyHandle) {
        // Built once per call so each probe or job can answer at most once; args is null when the
        // arguments are not a map, and methods that read args then throw at the !!.
        val callback = ResultCallback(reply)
        val args = call.arguments as? Map<*, *>
        scope.launch {
            when (call.method) {
                "initService" -> reply.success(gson.toJson(VpnServiceController.initService(args!!["name"] as String, args["value"] as String)))
                "startVpn" -> reply.success(gson.toJson(VpnServiceController.startVpn(options(args), runLastResult(args))))
                "updateVpn" -> reply.success(gson.toJson(VpnServiceController.updateVpn(options(args), runLastResult(args))))
                "stopVpn" -> reply.success(gson.toJson(VpnServiceController.stopVpn()))
                "probeSession" -> RemoteSessionProbe(0, callback).run()
                "isConnected" -> RemoteSessionProbe(1, callback).run()
                "isSessionRunning" -> RemoteSessionProbe(2, callback).run()
                "clearSession" -> RemoteSessionProbe(3, callback).run()
                "resetAndCheckAlive" -> ServiceStartJob(0, callback).run()
                "isVpnRunning" -> ServiceStartJob(1, callback).run()
                "heartbeat" -> ServiceStartJob(2, callback).run()
                "hasTraffic" -> DelayedRetryJob(0, callback, 0L, null).run()
                "hasUpload" -> DelayedRetryJob(1, callback, 0L, null).run()
                "setProxyFlag" -> ProxyToggleJob(ToggleHolder(call.arguments as Boolean?), callback).run()
                "invokeAction" -> ServiceTask(8, call, reply, this@PluginHost).run(null)
                "applyNetworkRules" -> ServiceTask(9, null, call, reply).run(null)
                "applyConfig" -> reply.success(
                    VpnServiceController.applyConfig(args!!["timeout"] as Boolean, strings(args["dnsAddrs"]), args["useFilters"] as Boolean, strings(args["dnsFilters"])),
                )
                "queryStats" -> reply.success(gson.toJson(VpnServiceController.queryStats(call.arguments as String).getOrElse(::disconnected)))
                "restartVpn" -> reply.success(gson.toJson(VpnServiceController.restartWithRetry().getOrElse(::disconnected)))
                "updateNotification" -> ServiceTaskContinuation(9, gson.fromJson(gson.toJson(args), NotificationParams::class.java), callback).invoke(null)
                else -> reply.error("UNKNOWN_METHOD", "No handler for ${call.method}", null)
            }
        }
    }

    /**
     * Turns the options map into VpnOptions by writing it as JSON and reading it back.
     */
    private fun options(args: Map<*, *>?): VpnOptions = gson.fromJson(gson.toJson(args!!["options"]), VpnOptions::class.java)

    /**
     * Any non-string element throws ClassCastException.
     */
    private fun strings(value: Any?): List<String> = (value as List<*>).map { it as String }

    /**
     * A failed query or restart is answered as a SERVICE_DISCONNECTED failure carrying the error's
     * message.
     */
    private fun disconnected(error: Throwable) = ServiceOperationResult.failure("SERVICE_DISCONNECTED", error.message)

    /**
     * A missing runLastResult gives 0, and any Number, such as 3.0 from JSON, becomes 3.
     */
    private fun runLastResult(args: Map<*, *>?): Long = (args!!["runLastResult"] as Number?)?.toLong() ?: 0L
}
