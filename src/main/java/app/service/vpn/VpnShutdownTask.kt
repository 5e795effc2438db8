/*
 * Runs one of two shutdown paths chosen by variant and returns that path's result, or Unit for the
 * stop path.
 */
package app.service.vpn

import com.mivario.clash.service.VpnService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class VpnShutdownTask(
    private val service: VpnService,
    private val variant: Int,
) {
    suspend operator fun invoke(): Any? {
        return when (variant) {
            // withTimeout throws TimeoutCancellationException if run() takes longer than 2000 ms.
            0 -> withTimeout(2000L) { service.run() }

            else -> {
                // Every variant other than 0 stops the service on the main dispatcher, with reason
                // vpn_revoked.
                withContext(Dispatchers.Main) {
                    ServiceStopOperation(service, "vpn_revoked").run()
                }
                Unit
            }
        }
    }
}
