package coroutine

import android.content.ComponentName
import android.service.quicksettings.TileService
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import app.service.ServiceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import state.AppCompanion
import kotlin.coroutines.Continuation

/**
 * The work the app's components launch, picked by [kind]: 0 the remote service was created, 1 it
 * was destroyed, 2 MainActivity is destroyed, 4 start, 5 stop, 6 toggle. Start, stop and toggle go
 * through VpnServiceController with the options last used; each change refreshes the session view
 * and the tile.
 */
class ResumeAction(private val arity: Int, continuation: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> Unit
            1 -> SessionTracker.clearStale()
            2 -> {
                // The Flutter side's work ends with its activity.
                VpnServiceController.engine?.cancel()
                VpnServiceController.engine = null
                return
            }
            4 -> start()
            5 -> VpnServiceController.stopVpn()
            else -> if (VpnServiceController.isVpnRunning()) VpnServiceController.stopVpn() else start()
        }
        if (kind != 1) SessionTracker.syncSession()
        val app = AppCompanion.application
        TileService.requestListeningState(app, ComponentName(app, com.mivario.clash.TileService::class.java))
    }

    private suspend fun start() {
        val options = ServiceStore(AppCompanion.application).read() ?: return AppCompanion.log("No stored options to start with")
        VpnServiceController.startVpn(options, 0L)
    }
}
