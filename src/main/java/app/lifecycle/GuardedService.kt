/*
 * Wraps onStart and onStop with a running flag, so repeated start or stop calls do nothing and a
 * failed start is rolled back.
 */
package app.lifecycle

abstract class GuardedService {
    abstract suspend fun onStart()
    abstract suspend fun onStop()

    var running = false

    suspend fun startGuarded() {
        if (running) return
        try {
            onStart()
            running = true
        } catch (t: Throwable) {
            // Roll back; a failure while stopping is ignored so the original error is rethrown.
            runCatching { onStop() }
            running = false
            throw t
        }
    }

    suspend fun stopGuarded() {
        if (!running) return
        try {
            onStop()
        } finally {
            // Cleared even when onStop throws, so the service still counts as stopped.
            running = false
        }
    }
}
