/*
 * Stops every service in the shared list in reverse order under a mutex, then empties the list and
 * clears the flag even when stops fail; any failures are combined into one ModuleUnloadException.
 */
package app.lifecycle

import app.errors.ModuleUnloadException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

internal class ModuleUnloader(
    private val lock: Mutex,
    private val modules: ArrayList<GuardedService>,
    private val installed: Ref.BooleanRef
) {
    suspend operator fun invoke() {
        lock.lock()
        try {
            val failures = mutableListOf<Throwable>()
            // Stop in reverse order, collecting every failure.
            for (service in modules.asReversed()) {
                try {
                    service.stopGuarded()
                } catch (t: Throwable) {
                    failures += t
                }
            }
            // Clearing happens before the throw, so a failed unload still leaves no services
            // recorded and the flag false.
            modules.clear()
            installed.element = false
            if (failures.isEmpty()) {
                return
            }
            throw ModuleUnloadException(
                failures.joinToString("; ", prefix = "Module unload failed: ") { it.message ?: it.toString() }
            ).apply {
                failures.forEach { addSuppressed(it) }
            }
        } finally {
            lock.unlock()
        }
    }
}
