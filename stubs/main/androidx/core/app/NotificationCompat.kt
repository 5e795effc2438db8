/*
 * Stand-in for androidx.core's NotificationCompat (an AAR that Maven does not serve): the Builder
 * members the code calls, handing on to android.app.Notification.Builder.
 */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

/**
 * Collects title, text, channel, priority, icon and actions, then builds a platform Notification
 * from them; here mActions holds platform Notification.Action objects, whereas androidx keeps
 * NotificationCompat.Action objects there.
 */
object NotificationCompat {
    const val PRIORITY_DEFAULT = 0
    const val PRIORITY_LOW = -1

    class Builder(private val context: Context) {
        @JvmField
        val mActions = ArrayList<Notification.Action>()
        private var priority = PRIORITY_DEFAULT
        private var title: CharSequence? = null
        private var text: CharSequence? = null
        private var channelId: String? = null
        private var smallIcon = 0

        fun setPriority(priority: Int) = apply { this.priority = priority }

        fun setContentTitle(title: CharSequence?) = apply { this.title = title }

        fun setContentText(text: CharSequence?) = apply { this.text = text }

        fun setChannelId(channelId: String) = apply { this.channelId = channelId }

        fun setSmallIcon(icon: Int) = apply { smallIcon = icon }

        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) = apply {
            @Suppress("DEPRECATION")
            mActions.add(Notification.Action.Builder(icon, title, intent).build())
        }

        @Suppress("DEPRECATION")
        fun build(): Notification {
            val builder = if (channelId != null) Notification.Builder(context, channelId) else Notification.Builder(context)
            builder.setContentTitle(title).setContentText(text).setPriority(priority).setSmallIcon(smallIcon)
            mActions.forEach { builder.addAction(it) }
            return builder.build()
        }
    }
}
