/*
 * Runs the action under a mutex, with a shared boolean flag marking success, and does nothing if a
 * run already succeeded. If the action throws, it stops the recorded services, clears the list,
 * resets the flag and rethrows.
 */
package app.lifecycle

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

internal class ModuleActionRunner(
    private val lock: Mutex,
    private val installed: Ref.BooleanRef,
    private val action: suspend (TaskQueue) -> Unit,
    private val moduleList: ArrayList<GuardedService>
) {
    suspend operator fun invoke() {
        lock.lock()
        try {
            // Once a run has succeeded, later calls return here without calling the action.
            if (installed.element) {
                return
            }
            val queue = TaskQueue(moduleList)
            var thrown: Throwable? = null
            try {
                action(queue)
            } catch (t: Throwable) {
                thrown = t
            }
            if (thrown == null) {
                installed.element = true
                return
            }
            // Roll back in reverse order; failures while stopping are ignored.
            for (service in moduleList.asReversed()) {
                runCatching { service.stopGuarded() }
            }
            moduleList.clear()
            installed.element = false
            // The caller gets the action's own throwable, not an error raised while stopping.
            throw thrown
        } finally {
            lock.unlock()
        }
    }
}
