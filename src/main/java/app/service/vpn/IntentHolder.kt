/*
 * RemoteService's connection to VpnService (VpnState.tunnel), on the service-connection mechanism
 * (ServiceBinder): start with the session's options, stop, and whether the VPN runs.
 */
package app.service.vpn

import android.content.Intent
import android.os.IBinder
import app.clash.service.ServiceBinder
import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.ServiceOperationResult

class IntentHolder(intent: Intent) : ServiceBinder(intent) {
    override fun asRemote(binder: IBinder): Any = binder as VpnService.LocalBinder

    suspend fun start(): ServiceOperationResult = call { (it as VpnService.LocalBinder).start(VpnState.options!!) }

    suspend fun stop(): ServiceOperationResult = call { (it as VpnService.LocalBinder).stop() }

    /** Whether the VPN service is running. */
    suspend operator fun invoke(): Boolean = call { (it as VpnService.LocalBinder).isRunning() }
}
