package app.service

import android.content.IntentFilter
import app.clash.runtime.ServiceTask
import app.service.vpn.ServiceShutdownTask
import app.service.vpn.ServiceStopOperation
import app.service.vpn.VpnState
import com.mivario.clash.R
import com.mivario.clash.core.Core
import com.mivario.clash.service.models.TrafficKt
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.VpnService
import command.ServiceCommand
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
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

    /**
     * Keeps the service in the foreground with the app's notification texts (VpnState.notificationState)
     * and the speed line from Core's traffic, every second and at once on new texts.
     */
    suspend fun run(module: ForegroundNotificationController) {
        val service = module.service
        ServiceUtils.createChannel(service)
        module.lazyBuilder.value.setChannelId(ServiceUtils.CHANNEL_ID).setSmallIcon(R.drawable.ic_notification)
        VpnState.notificationState.collectLatest { params ->
            while (true) {
                val text = TrafficKt.getSpeedTrafficText(Core, params.onlyStatisticsProxy)
                module.updateNotification(NotificationState(params.title, text, params.stopText), false)
                delay(1000L)
            }
        }
    }
}
