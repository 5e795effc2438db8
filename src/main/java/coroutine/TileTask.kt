package coroutine

import com.mivario.clash.TileService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** While the tile listens: shows the session state and follows its changes. */
class TileTask(private val service: TileService, continuation: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("Tile, shortcuts, service events and MainActivity")
}
