/*
 * Follows the physical networks of the :remote process (NetworkCallbackAdapter type 1), keeps a
 * NetworkState per network, and sends the DNS servers of the best network to Core.
 */
package app.lifecycle

import android.net.Network
import com.mivario.clash.service.RemoteService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

class NetworkTracker(val service: RemoteService) : GuardedService() {
    private val pending = "Network tracking, DNS to the core, and the connectivity stream"

    /** The counter of DNS update requests; only the newest is carried out. */
    class Generation {
        val counter: Any = AtomicLong()
    }

    @JvmField
    val networks = ConcurrentHashMap<Network, NetworkState>()

    @JvmField
    @Volatile
    var active = false

    @JvmField
    @Volatile
    var dnsServers: List<String> = emptyList()

    @JvmField
    var dnsUpdate: Job = Job()
    val updates = Channel<Long>(Channel.CONFLATED)
    val generation = Generation()

    override suspend fun onStart(): Unit = TODO(pending)

    override suspend fun onStop(): Unit = TODO(pending)

    fun update(reason: SnapshotReason, action: () -> Any?): Unit = TODO(pending)

    fun dispatch(reason: SnapshotReason, action: () -> Any?): Unit = TODO(pending)

    fun isEligible(network: Network): Boolean = TODO(pending)

    fun transportName(network: Network): String = TODO(pending)

    fun rank(entry: Map.Entry<Network, NetworkState>): PhysicalNetworkSelectionKey = TODO(pending)
}
