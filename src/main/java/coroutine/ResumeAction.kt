package coroutine

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The work the app's components launch, picked by [kind]: 0 the remote service was created, 1 it
 * was destroyed, 2 MainActivity is destroyed, 4 start, 5 stop, 6 toggle.
 */
class ResumeAction(private val arity: Int, continuation: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("Tile, shortcuts, service events and MainActivity")
}
