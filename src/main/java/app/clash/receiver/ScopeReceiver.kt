package app.clash.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.channels.ProducerScope

/** Sends each broadcast it receives into the flow of [scope]. */
class ScopeReceiver(private val scope: ProducerScope<Any?>, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        scope.trySend(intent)
    }
}
