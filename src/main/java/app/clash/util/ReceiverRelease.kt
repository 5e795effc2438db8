package app.clash.util

import android.content.BroadcastReceiver
import android.content.Context

/** Unregisters a receiver once the flow it feeds is no longer collected. */
class ReceiverRelease(private val context: Context, private val receiver: BroadcastReceiver, private val kind: Int) : () -> Unit {
    override fun invoke() {
        runCatching { context.unregisterReceiver(receiver) }
    }
}
