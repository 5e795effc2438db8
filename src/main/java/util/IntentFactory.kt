/*
 * Builds action strings by appending an enum constant's name to a fixed prefix, so START gives
 * com.mivario.clash.action.START, and wraps a tile action in a new-task Intent for TempActivity
 * and a PendingIntent.
 */
package util

import android.app.PendingIntent
import android.content.Intent
import com.mivario.clash.TempActivity
import state.AppCompanion
import state.ServiceEvent
import state.TileAction

object IntentFactory {
    /** The action of the remote service's lifecycle broadcast. */
    @JvmStatic
    fun serviceEventAction(event: ServiceEvent): String = "com.mivario.clash.intent.action.${event.name}"

    /** The action TempActivity answers for a tile or shortcut. */
    @JvmStatic
    fun tileActionName(action: TileAction): String = "com.mivario.clash.action.${action.name}"

    @JvmStatic
    fun createIntent(action: TileAction): Intent =
        Intent(AppCompanion.application, TempActivity::class.java)
            .setAction(tileActionName(action))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * With request code 0, intents differing only in extras share one PendingIntent, whose extras
     * FLAG_UPDATE_CURRENT replaces.
     */
    @JvmStatic
    fun createPendingIntent(intent: Intent): PendingIntent =
        PendingIntent.getActivity(AppCompanion.application, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
}
