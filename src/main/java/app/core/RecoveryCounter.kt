package app.core

import android.content.Context
import android.net.VpnService

/** Counts the watchdog's recoveries in this process. */
object RecoveryCounter {
    @JvmField
    var count = 0

    /** Recovery is allowed while the app still holds the VPN permission. */
    @JvmStatic
    fun canRecover(context: Context): Boolean = VpnService.prepare(context) == null
}
