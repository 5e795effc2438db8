/*
 * Runs ServiceAction.run with this controller as a background coroutine while the GuardedService
 * is started. onStop cancels the job and waits for it to finish before cancelling the scope, so
 * the action has ended by the time stopping returns.
 */
package app.service

import app.lifecycle.GuardedService
import android.app.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ServiceStopController(
    val service: Service
) : GuardedService() {
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )
    var job: Job? = null

    override suspend fun onStart() {
        job = scope.launch { ServiceAction.run(this@ServiceStopController) }
    }

    override suspend fun onStop() {
        job?.let {
            it.cancel()
            it.join()
        }
        job = null

        scope.cancel()
    }
}
