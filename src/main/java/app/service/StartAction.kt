/*
 * The main process's connection to RemoteService, on the service-connection mechanism
 * (ServiceBinder): each call awaits the bound ServiceHandle and calls it; operations that answer
 * later wait for their reply through a callback.
 */
package app.service

import android.content.Intent
import android.os.IBinder
import app.clash.runtime.ServiceTask
import app.clash.service.ServiceBinder
import app.pipeline.VpnServiceController
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import state.AppCompanion

class StartAction : ServiceBinder(Intent(AppCompanion.application, RemoteService::class.java)) {
    private val gson = Gson()

    init {
        bind()
    }

    override fun asRemote(binder: IBinder): Any = ServiceHandleStub.asInterface(binder)

    /** Drops the binding and binds RemoteService again. */
    fun reset() {
        release()
        bind()
    }

    fun isConnected(): Boolean = statusFlow.value.first != null

    private suspend fun <R> handle(block: (ServiceHandle) -> R): R = call { block(it as ServiceHandle) }

    /** An operation whose result comes back through a callback, as JSON. */
    private suspend fun operation(block: (ServiceHandle, CallbackInterface) -> Unit): ServiceOperationResult = call { remote ->
        val json = VpnServiceController.callService { callback -> block(remote as ServiceHandle, callback) } as String
        gson.fromJson(json, ServiceOperationResult::class.java)
    }

    suspend fun init(name: String, value: String): ServiceOperationResult =
        gson.fromJson(handle { it.init(name, value) }, ServiceOperationResult::class.java)

    suspend fun startVpn(options: VpnOptions, runLastResult: Long): ServiceOperationResult =
        operation { remote, callback -> remote.start(gson.toJson(options), runLastResult, callback) }

    suspend fun updateVpn(options: VpnOptions, runLastResult: Long): ServiceOperationResult =
        operation { remote, callback -> remote.update(gson.toJson(options), runLastResult, callback) }

    suspend fun stopVpn(): ServiceOperationResult = operation { remote, callback -> remote.stop(callback) }

    suspend fun updateFlag(flag: Boolean) = handle { it.updateFlag(flag) }

    /** Hands the notification texts over (ServiceTask kind 3); fails when the service did not take them. */
    suspend fun updateNotification(params: NotificationParams): Any? = ServiceTask(3, null, this, params).run(null)

    suspend fun applyConfig(timeout: Boolean, dnsAddrs: List<String>, useFilters: Boolean, dnsFilters: List<String>): Boolean =
        handle {
            it.applyConfig(gson.toJson(mapOf("timeout" to timeout, "dnsAddrs" to dnsAddrs, "useFilters" to useFilters, "dnsFilters" to dnsFilters)))
        }

    /** Asks the core for its statistics by [query], filling [stats] with its answer. */
    suspend fun queryStats(query: String, stats: HashMap<String, Any?>): Any? {
        val answer = invokeAction("{\"id\":\"queryStats\",\"method\":\"queryStats\",\"data\":${gson.toJson(query)}}", ArrayList()) {}
        JsonParser.parseString(answer as String).asJsonObject.entrySet().forEach { (key, value) -> stats[key] = value }
        return stats
    }

    /** Sends one JSON action to the core through RemoteService (ServiceTask kind 2); its reply goes to [onResult]. */
    suspend fun invokeAction(method: String, chunks: ArrayList<Any?>, onResult: (Any?) -> Unit): Any? {
        val reply = call { remote -> ServiceTask(2, remote, "invokeAction", method).run(null) }
        chunks.add(reply)
        onResult(reply)
        return reply
    }

    suspend fun getTrafficTotal(): Long = handle { it.trafficTotal }

    suspend fun getTrafficUpload(): Long = handle { it.trafficUpload }

    suspend fun checkAlive(): Boolean = handle { it.isAlive }

    suspend fun isRunning(): Boolean = snapshot().state == "RUNNING"

    suspend fun restart(): Any? = gson.fromJson(handle { it.restart() }, SessionSnapshot::class.java)

    /** Waits for the binding to come back, then answers with the session. */
    suspend fun awaitRestart(): Any? = snapshot()

    /** Hands the smart pause rules to RemoteService; whether it took them. */
    suspend fun applyNetworkRules(config: SmartPauseConfig): Boolean = handle { it.applyNetworkRules(gson.toJson(config)) }

    /** The session as RemoteService publishes it. */
    suspend fun snapshot(): SessionSnapshot = gson.fromJson(handle { it.snapshot() }, SessionSnapshot::class.java)
}
