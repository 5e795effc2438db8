/*
 * Builds what the services' notifications share: the broadcast a notification action sends, the
 * PendingIntent wrapping it, the low-importance channel and the foreground start under id 1. The
 * channel must exist before a notification on CHANNEL_ID is posted on Android O and later.
 */
package util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import com.mivario.clash.R
import android.os.Build
import command.ServiceCommand
import state.AppCompanion

object ServiceUtils {
    const val CHANNEL_ID = "service"

    /** The broadcast a notification action sends for [command]. */
    fun commandIntent(command: ServiceCommand): Intent =
        Intent("com.mivario.clash.action.${command.name}").setPackage("com.mivario.clash")

    /**
     * The request code is the action's hash, so each command keeps its own PendingIntent, and
     * asking again for the same action updates it in place.
     */
    fun pendingIntent(intent: Intent): PendingIntent = PendingIntent.getBroadcast(
        AppCompanion.application,
        intent.action.hashCode(),
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    /** The channel of the services' foreground notification. */
    fun createChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW),
            )
        }
    }

    /** Puts [service] in the foreground with [notification] (id 1). */
    fun startForeground(service: Service, notification: Notification) {
        service.startForeground(1, notification)
    }
}
