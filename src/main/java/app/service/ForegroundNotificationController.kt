/*
 * Keeps a foreground service's notification in step with a NotificationState and ties a background
 * job to the GuardedService start and stop hooks. onStart launches ServiceAction.run with this
 * controller on a supervisor scope using the Default dispatcher. onStop cancels and joins that
 * job, takes the service out of the foreground with its notification removed, then cancels the
 * scope. updateNotification reuses one lazily created builder, and either promotes the service to
 * the foreground or posts an in-place update under notification id 1.
 */
package app.service

import app.lifecycle.GuardedService
import android.app.NotificationManager
import android.app.Service
import android.os.Build
import androidx.core.app.NotificationCompat
import command.ServiceCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import util.ServiceUtils

class ForegroundNotificationController(
    val service: Service
) : GuardedService() {
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )
    val lazyBuilder = lazy { NotificationCompat.Builder(service) }
    var notificationState: NotificationState? = null
    var isForeground = false
    var job: Job? = null

    override suspend fun onStart() {
        job = scope.launch { ServiceAction.run(this@ForegroundNotificationController) }
    }

    override suspend fun onStop() {
        job?.let {
            it.cancel()
            it.join()
        }
        job = null
        // Android Q and newer take the flag form; older releases use the boolean overload, where
        // true also removes the notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        else service.stopForeground(true)

        scope.cancel()
    }

    fun updateNotification(state: NotificationState, waiting: Boolean) {
        // The service goes to the foreground on the first update or when forced;
        // later updates with the same state are skipped.
        val startForeground = waiting || !isForeground
        if(!startForeground && notificationState == state) return
        notificationState = state

        val builder = lazyBuilder.value
        builder.setPriority(if(waiting) NotificationCompat.PRIORITY_DEFAULT else NotificationCompat.PRIORITY_LOW)
        builder.setContentTitle(state.title)
        builder.setContentText(state.text)
        // Actions build up on the reused builder, so they are cleared before the single stop
        // action is added.
        builder.mActions.clear()
        builder.addAction(0, state.actionTitle, ServiceUtils.pendingIntent(ServiceUtils.commandIntent(ServiceCommand.STOP)))

        val notification = builder.build()
        if(startForeground) {
            ServiceUtils.startForeground(service, notification)
            isForeground = true
        } else {
            service.getSystemService(NotificationManager::class.java)
                ?.notify(1, notification)
        }
    }
}
