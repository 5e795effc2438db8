/*
 * The foreground service of the :remote process while the VPN is off: its modules (screen, stop
 * controller, power) are installed when it starts and removed when it stops.
 */
package com.mivario.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.coroutines.ServiceTaskContinuation
import app.lifecycle.GuardedService
import app.lifecycle.ModuleActionRunner
import app.lifecycle.ModuleUnloader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import state.AppCompanion

class CommonService : Service() {
    val lock = Mutex()

    @Volatile
    var isStopped = true
    private val moduleLock = Mutex()
    private val modulesInstalled = Ref.BooleanRef()
    val modules = ArrayList<GuardedService>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppCompanion.launch {
            lock.withLock {
                ModuleActionRunner(moduleLock, modulesInstalled, { queue -> ServiceTaskContinuation(10, null, this@CommonService).invoke(queue) }, modules)()
                isStopped = false
            }
        }
        return START_NOT_STICKY
    }

    /** Removes the modules in reverse order and stops; the caller holds [lock]. */
    suspend fun stop(removeNotification: Boolean) {
        try {
            ModuleUnloader(moduleLock, modules, modulesInstalled)()
        } finally {
            isStopped = true
            if (removeNotification) stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }
}
