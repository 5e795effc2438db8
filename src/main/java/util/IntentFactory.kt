package util

import android.app.PendingIntent
import android.content.Intent
import state.ServiceEvent
import state.TileAction

object IntentFactory {
    private const val PENDING = "Tile, shortcuts, service events and MainActivity"

    /** The action of the remote service's lifecycle broadcast. */
    @JvmStatic
    fun serviceEventAction(event: ServiceEvent): String = "com.mivario.clash.intent.action.${event.name}"

    @JvmStatic
    fun tileActionName(action: TileAction): String = TODO(PENDING)

    @JvmStatic
    fun createIntent(action: TileAction): Intent = TODO(PENDING)

    @JvmStatic
    fun createPendingIntent(intent: Intent): PendingIntent = TODO(PENDING)
}
