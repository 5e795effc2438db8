/*
 * Runs one service task selected by variant: 0 resolves a config-change snapshot and records the
 * stop reason, 1 and 2 each run one call capped at 2 s, and any other value runs a recovery
 * watchdog. The watchdog waits 10 s, then repeatedly calls ServiceRecovery.recover every 10 s
 * until the service is healthy or has no current session, at which point it cancels its pending
 * recovery alarm and returns.
 */
package app.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import app.core.ServiceHealth
import app.core.ServiceRecovery
import app.lifecycle.ServiceLocator
import app.lifecycle.SnapshotReason
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.VpnRecoveryReceiver
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

public class WatchdogJob(
    private val service: RemoteService,
    private val variant: Int,
) {
    public suspend fun invoke() {
        when (variant) {
            0 -> {
                ServiceLocator.resolveSnapshot(SnapshotReason.CONFIG_CHANGE)
                service.handleStopReason("CONFIG_CHANGE")
            }
            // If the call takes longer than 2 s it is abandoned and the result is discarded.
            1 -> withTimeoutOrNull(2000L) {
                ServiceLocator.disarm()
            }
            2 -> withTimeoutOrNull(2000L) {
                AutoResumeManager.cancel(service)
            }
            else -> {
                // Watchdog: keep recovering until the service is healthy or has no session
                delay(10000L)
                while (true) {
                    // Health is checked first, so a healthy service exits even if a session is
                    // still present.
                    if (ServiceHealth.isHealthy(service)
                        || service.sessionHolder().current() == null
                    ) {
                        // The cancel only matches if the request code, receiver, action and flags
                        // equal those of the scheduled alarm; any exception is swallowed.
                        runCatching {
                            service.getSystemService(AlarmManager::class.java)?.cancel(
                                PendingIntent.getBroadcast(
                                    service, 22094,
                                    Intent(service, VpnRecoveryReceiver::class.java)
                                        .setAction("com.mivario.clash.service.action.WATCHDOG_RECOVER_VPN"),
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                                )
                            )
                        }
                        return
                    }
                    // With the initial delay, recovery attempts happen at about 10 s, 20 s, 30 s
                    // and so on, until the exit condition holds or the coroutine is cancelled.
                    ServiceRecovery.recover(service)
                    delay(10000L)
                }
            }
        }
    }
}
