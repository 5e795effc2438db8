/*
 * onStart merges a seed flow from ServiceTaskContinuation kind 14 with screen broadcasts and
 * writes each emitted value into interactive, and onStop cancels the scope that runs this
 * collection.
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

/** Follows whether the screen is on (a broadcast flow, seeded with PowerManager's answer). */
class ScreenModule(val service: Service) : GuardedService() {
    /**
     * The SupervisorJob keeps one failed child from cancelling the rest.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Whether the screen is on, as the module last saw it. */
    val interactive = MutableStateFlow(true)

    override suspend fun onStart() {
        // Only the intent's action matters: SCREEN_ON maps to true, and SCREEN_OFF or any other
        // action maps to false.
        val broadcasts = callbackFlow<Any?> {
            ServiceTask(6, null, { filter: android.content.IntentFilter ->
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_SCREEN_OFF)
            }, service).run(this)
        }.map { (it as Intent).action == Intent.ACTION_SCREEN_ON }
        val seed = flow<Boolean> { ServiceTaskContinuation(14, null, this@ScreenModule).invoke(this) }
        // With merge, whichever source emits last sets interactive, so a late seed can overwrite a
        // newer broadcast.
        scope.launch { merge(seed, broadcasts).collect { interactive.value = it } }
    }

    override suspend fun onStop() {
        scope.cancel()
    }
}
