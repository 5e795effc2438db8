package app.service

import app.service.ServiceAction
import android.app.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ServiceStopController(
    val service: Service
) : ServiceController() {
    val scope = CoroutineScope(
        m4.l0_2() + m4.D_2.a
    )
    var job: Job? = null

    override fun start() {
        job = scope.launch { ServiceAction.run(this@ServiceStopController) }
    }

    /**
     * The action is awaited after cancelling so it has finished before the scope is cancelled; a
     * repeated call finds no job.
     */
    override suspend fun run() {
        job?.let {
            it.cancel()
            it.join()
        }
        job = null

        scope.cancel()
    }
}
