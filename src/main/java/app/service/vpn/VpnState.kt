/*
 * Holds process-wide VPN session state in one singleton: options, tunnel holder, intent, snapshot,
 * a notification flow and a mutex. VpnTeardown clears tunnel, intent and snapshot while holding
 * lock.
 */
package app.service.vpn

import android.content.Context
import android.content.Intent
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

object VpnState {
    var options: VpnOptions? = null

    /**
     * Volatile so that isRunning sees writes made on other threads.
     */
    @Volatile
    var snapshot: SessionSnapshot = SessionSnapshot.stopped()

    val notificationState = MutableStateFlow(NotificationParams())
    val lock = Mutex()
    var tunnel: IntentHolder? = null
    var intent: Intent? = null

    /** Whether this process's session is running (the watchdog's receiver asks). */
    @JvmStatic
    fun isRunning(context: Context): Boolean = snapshot.state == "RUNNING"
}
