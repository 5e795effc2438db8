package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import command.ServiceCommand
import state.AppCompanion

object ServiceUtils {
    private const val CHANNEL_ID = "service"

    /** The broadcast a notification action sends for [command]. */
    fun commandIntent(command: ServiceCommand): Intent =
        Intent("com.mivario.clash.action.${command.name}").setPackage("com.mivario.clash")

    fun pendingIntent(intent: Intent): PendingIntent = PendingIntent.getBroadcast(
        AppCompanion.application,
        intent.action.hashCode(),
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    /** Puts [service] in the foreground with [notification] (id 1), on the service channel. */
    fun startForeground(service: Service, notification: Notification) {
        if (Build.VERSION.SDK_INT >= 26) {
            service.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Service", NotificationManager.IMPORTANCE_LOW),
            )
        }
        service.startForeground(1, notification)
    }
}
