/*
 * Runs a RunnerTask in the runner's own coroutine scope while the guarded service is started, and
 * tears it down on stop.
 */
package app.lifecycle

import android.app.Service
import app.pipeline.RunnerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class ServiceRunner(
    val service: Service
) : GuardedService() {
    var job: Job? = null
    val scope = CoroutineScope(
        n4.l0_2() + n4.D_2.a
    )

    override suspend fun onStart() {
        val finished = RunnerTask(this, null, 4)
        job = scope.launch(block = finished)
    }

    override suspend fun onStop() {
        // Waits until the task has finished cancelling before the scope itself is cancelled.
        job?.cancelAndJoin()
        job = null
        scope.cancel()
    }
}
