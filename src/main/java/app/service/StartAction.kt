/*
 * The main process's connection to RemoteService, on the service-connection mechanism
 * (ServiceBinder): what VpnServiceController calls.
 */
package app.service

import android.content.Intent
import app.clash.service.ServiceBinder
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import state.AppCompanion

class StartAction : ServiceBinder(Intent(AppCompanion.application, RemoteService::class.java)) {
    private val pending = "Main-process bridge and the app's plugin: StartAction, VpnServiceController, SessionTracker and the handlers the Flutter side calls"

    fun reset() {
        release()
        bind()
    }

    fun isConnected(): Boolean = statusFlow.value.first != null

    suspend fun init(name: String, value: String): ServiceOperationResult = TODO(pending)

    suspend fun startVpn(options: VpnOptions, runLastResult: Long): ServiceOperationResult = TODO(pending)

    suspend fun updateVpn(options: VpnOptions, runLastResult: Long): ServiceOperationResult = TODO(pending)

    suspend fun stopVpn(): ServiceOperationResult = TODO(pending)

    suspend fun updateFlag(flag: Boolean): Unit = TODO(pending)

    suspend fun updateNotification(params: NotificationParams): Any? = TODO(pending)

    suspend fun applyConfig(timeout: Boolean, dnsAddrs: List<String>, useFilters: Boolean, dnsFilters: List<String>): Boolean = TODO(pending)

    suspend fun queryStats(query: String, stats: HashMap<String, Any?>): Any? = TODO(pending)

    suspend fun invokeAction(method: String, chunks: ArrayList<Any?>, onResult: (Any?) -> Unit): Any? = TODO(pending)

    suspend fun getTrafficTotal(): Long = TODO(pending)

    suspend fun getTrafficUpload(): Long = TODO(pending)

    suspend fun checkAlive(): Boolean = TODO(pending)

    suspend fun isRunning(): Boolean? = TODO(pending)

    suspend fun restart(): Any? = TODO(pending)

    suspend fun awaitRestart(): Any? = TODO(pending)

    /** The session as RemoteService publishes it. */
    suspend fun snapshot(): SessionSnapshot = TODO(pending)
}
