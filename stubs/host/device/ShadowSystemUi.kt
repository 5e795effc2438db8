/*
 * Stand-in for the system UI that hosts quick-settings tiles (Robolectric has no IQSService): a
 * shadow of TileService whose startActivityAndCollapse(PendingIntent) sends the intent, as the
 * system does when it collapses the shade and starts the tile's activity.
 */
package device

import android.app.PendingIntent
import android.service.quicksettings.TileService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTileService

@Implements(TileService::class)
class ShadowSystemUi : ShadowTileService() {
    @Implementation
    fun startActivityAndCollapse(pendingIntent: PendingIntent) {
        pendingIntent.send()
    }
}
