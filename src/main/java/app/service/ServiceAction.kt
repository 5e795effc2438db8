package app.service

import android.content.IntentFilter
import app.clash.runtime.ServiceTask
import app.service.vpn.ServiceShutdownTask
import app.service.vpn.ServiceStopOperation
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.VpnService
import command.ServiceCommand
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import state.AppCompanion
import util.ServiceUtils

/** What a service module runs while it is started. */
object ServiceAction {
    /** Waits for the notification's Stop command, then stops the module's service (outside the module). */
    suspend fun run(module: ServiceStopController) {
        val service = module.service
        callbackFlow<Any?> {
            ServiceTask(6, null, { filter: IntentFilter -> filter.addAction(ServiceUtils.commandIntent(ServiceCommand.STOP).action) }, service).run(this)
        }.first()
        AppCompanion.launch {
            when (service) {
                is VpnService -> ServiceStopOperation(service, "notification_stop").run()
                is CommonService -> ServiceShutdownTask(service).run()
            }
        }
    }

    suspend fun run(module: ForegroundNotificationController) {
        TODO("Foreground notification: speed text, Stop action, updates from the app")
    }
}
