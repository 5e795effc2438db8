/*
 * Stand-in for androidx.core's NotificationCompat (an AAR that Maven does not serve): the Builder
 * members the code calls, handing on to android.app.Notification.Builder.
 */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

object NotificationCompat {
    const val PRIORITY_DEFAULT = 0
    const val PRIORITY_LOW = -1

    class Builder(private val context: Context) {
        @JvmField
        val mActions = ArrayList<Notification.Action>()
        private var priority = PRIORITY_DEFAULT
        private var title: CharSequence? = null
        private var text: CharSequence? = null

        fun setPriority(priority: Int) = apply { this.priority = priority }

        fun setContentTitle(title: CharSequence?) = apply { this.title = title }

        fun setContentText(text: CharSequence?) = apply { this.text = text }

        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) = apply {
            @Suppress("DEPRECATION")
            mActions.add(Notification.Action.Builder(icon, title, intent).build())
        }

        @Suppress("DEPRECATION")
        fun build(): Notification {
            val builder = Notification.Builder(context)
            builder.setContentTitle(title).setContentText(text).setPriority(priority)
            mActions.forEach { builder.addAction(it) }
            return builder.build()
        }
    }
}
