/*
 * Keeps a quick-settings tile in step with the VPN session: each second it refreshes the session
 * view, reads whether it runs and sets the tile's state and label, until the scope is cancelled.
 */
package coroutine

import android.service.quicksettings.Tile
import app.pipeline.SessionTracker
import com.mivario.clash.R
import com.mivario.clash.TileService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** While the tile listens: shows whether the session runs, following its changes each second. */
class TileTask(private val service: TileService, continuation: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // A failed sync is swallowed so the loop keeps going, and the state read below is then
            // the last one stored.
            runCatching { SessionTracker.syncSession() }
            val running = SessionTracker.checkState(SessionTracker.stateRef.get())
            // With no tile available, the pass only waits.
            service.qsTile?.let { tile ->
                tile.state = if (running) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
                tile.label = service.getString(if (running) R.string.tile_running else R.string.tile_stopped)
                tile.updateTile()
            }
            delay(1000L)
        }
    }
}
