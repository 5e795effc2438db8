/*
 * Answers one status query picked by op and hands the result to the callback; any op other than 0
 * or 1 polls the heartbeat.
 */
package app.remote

import app.channel.ResultCallback
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController

/**
 * Operation dispatcher for service start operations.
 */
class ServiceStartJob(
    private val op: Int,
    private val callback: ResultCallback
) {
    suspend fun run() {
        when (op) {
            0 -> {
                // The reset comes first, so op 0 reports liveness as read after the reset.
                VpnServiceController.reset()
                callback.deliver(VpnServiceController.checkAlive())
            }
            1 -> {
                callback.deliver(VpnServiceController.isVpnRunning())
            }
            else -> {
                callback.deliver(SessionTracker.pollHeartbeat())
            }
        }
    }
}
