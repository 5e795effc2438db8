/*
 * Re-applies the smart pause controller's app selection on each broadcast, passing the current
 * usage-stats permission and the controller's enabled flag.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.service.SmartPauseController
import app.core.UsageAccess

/** Package added or removed: the smart pause controller applies its selection again. */
class EventReceiver(private val controller: SmartPauseController, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // The selection is copied while holding the controller's lock, so setApplications gets a
        // snapshot rather than the live collection.
        val selected = synchronized(controller) { controller.selectedApps.toList() }
        controller.setApplications(UsageAccess.hasUsageStatsPermission(context), selected, false, controller.enabled)
    }
}
