/*
 * Pushes the toggle's value to the controller as a flag, with null counting as false, then resyncs
 * the tracker and always reports true.
 */
package app.remote

import app.channel.ResultCallback
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import app.state.ToggleHolder

/**
 * Operation dispatcher for proxy toggle operations.
 */
class ProxyToggleJob(
    private val toggle: ToggleHolder,
    private val callback: ResultCallback
) {
    suspend fun run() {
        VpnServiceController.updateFlag(toggle.value == true)
        SessionTracker.syncSession()
        callback.deliver(true)
    }
}
