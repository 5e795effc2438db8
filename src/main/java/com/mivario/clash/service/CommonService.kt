/*
 * The foreground service of the :remote process while the VPN is off; its modules (screen, stop
 * controller, power) run while it is started.
 */
package com.mivario.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.sync.Mutex

class CommonService : Service() {
    val lock = Mutex()

    @Volatile
    var isStopped = true

    override fun onBind(intent: Intent?): IBinder? = null

    fun stop(removeNotification: Boolean) {
        TODO("The remote-process services: session models, VpnState, Core stand-in, VpnService, CommonService and their modules")
    }
}
