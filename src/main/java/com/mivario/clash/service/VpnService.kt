/*
 * The TUN: an android.net.VpnService in the :remote process. RemoteService reaches it through its
 * LocalBinder (VpnState.tunnel): start builds the TUN from VpnOptions and hands it to Core, stop
 * tears it down; its modules run while it is started.
 */
package com.mivario.clash.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.service.vpn.ServiceStopOperation
import app.service.vpn.VpnShutdownTask
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class VpnService : android.net.VpnService() {
    private val pending = "The remote-process services: session models, VpnState, Core stand-in, VpnService, CommonService and their modules"
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val stopMutex = Mutex()

    @Volatile
    var isStopped = true

    inner class LocalBinder : Binder() {
        suspend fun start(options: VpnOptions): ServiceOperationResult = TODO(pending)

        suspend fun stop(): ServiceOperationResult = ServiceStopOperation(this@VpnService, "user_stop").run()

        fun isRunning(): Boolean = !isStopped
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    fun stop(removeNotification: Boolean) {
        TODO(pending)
    }

    suspend fun run(): ServiceOperationResult = TODO(pending)

    override fun onRevoke() {
        scope.launch { VpnShutdownTask(this@VpnService, 1)() }
    }
}
