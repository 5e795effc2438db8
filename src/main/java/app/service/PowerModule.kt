/*
 * onStart merges a seed flow with a broadcast flow and writes each emitted Boolean into
 * interactive from a collector in the module's scope, and onStop cancels that scope. The broadcast
 * side re-reads the state only when an idle-mode or power-save change fires.
 */
package app.service

import android.app.Service
import android.content.Intent
import app.clash.runtime.ServiceTask
import app.coroutines.ServiceTaskContinuation
import app.lifecycle.GuardedService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/** Follows whether the device is interactive through power changes (a broadcast flow, seeded with PowerManager's answer). */
class PowerModule(val service: Service) : GuardedService() {
    /**
     * The SupervisorJob keeps one failing child from cancelling the scope's other children.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Whether the device is interactive, as the module last saw it. */
    val interactive = MutableStateFlow(true)

    override suspend fun onStart() {
        // Broadcast contents are discarded: each one triggers a fresh isInteractive query, and a
        // missing PowerManager yields true.
        val broadcasts = callbackFlow<Any?> {
            ServiceTask(6, null, { filter: android.content.IntentFilter ->
                filter.addAction(android.os.PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
                filter.addAction(android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            }, service).run(this)
        }.map { service.getSystemService(android.os.PowerManager::class.java)?.isInteractive ?: true }
        // The seed comes from ServiceTaskContinuation kind 15, which is handed this flow's
        // collector.
        val seed = flow<Boolean> { ServiceTaskContinuation(15, null, this@PowerModule).invoke(this) }
        scope.launch { merge(seed, broadcasts).collect { interactive.value = it } }
    }

    override suspend fun onStop() {
        // Cancelling the scope ends the merged collection along with anything else launched in it.
        scope.cancel()
    }
}
