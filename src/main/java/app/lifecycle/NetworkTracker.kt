/*
 * Follows the physical networks of the :remote process (NetworkCallbackAdapter type 1), keeps a
 * NetworkState per network, and, while active, sends the DNS servers of the best-ranked network to
 * Core (ServiceTaskContinuation kind 13). It hands out the current physical network snapshot
 * (ServiceLocator).
 */
package app.lifecycle

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.coroutines.ServiceTaskContinuation
import app.service.SessionProvider
import com.mivario.clash.service.RemoteService
import java.net.Inet4Address
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.monitor.NetworkCallbackAdapter

class NetworkTracker(val service: RemoteService) : GuardedService() {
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

    /** The DNS update loop, running while the tracker is active. */
    @JvmField
    var dnsUpdate: Job = Job().apply { cancel() }
    val updates = Channel<Long>(Channel.UNLIMITED)
    val generation = Generation()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val callback = NetworkCallbackAdapter(this, 1)
    private val connectivity get() = service.getSystemService(ConnectivityManager::class.java)
    private var lastPath: Path? = null
    private var snapshotGeneration = 0L

    override suspend fun onStart() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        connectivity!!.registerNetworkCallback(request, callback)
        ServiceLocator.sessionProvider = SessionProvider { reason -> snapshot(reason) }
        ServiceLocator.latestSnapshot = snapshot(SnapshotReason.OBSERVER_REGISTERED)
    }

    override suspend fun onStop() {
        runCatching { connectivity?.unregisterNetworkCallback(callback) }
        dnsUpdate.cancel()
        scope.coroutineContext.cancelChildren()
        ServiceLocator.sessionProvider = null
    }

    /** A network event: [action] changes the tracked state, then DNS and the snapshot follow. */
    fun update(reason: SnapshotReason, action: () -> Any?) = dispatch(reason, action)

    /** Applies [action] to the tracked state; while active, asks for the DNS of the best network. */
    fun dispatch(reason: SnapshotReason, action: () -> Any?) {
        synchronized(this) {
            action()
            if (active && !dnsUpdate.isActive) {
                dnsUpdate = scope.launch { ServiceTaskContinuation(13, null, this@NetworkTracker).invoke(null) }
            }
        }
        if (active) updates.trySend((generation.counter as AtomicLong).incrementAndGet())
        ServiceLocator.latestSnapshot = snapshot(reason)
        if (service.smartPauseConfig.enabled) service.decideSmartPause(reason.name)
        // A losing network is held back until its deadline; then the ranking is done again.
        val deadline = networks.values.maxOfOrNull { it.losingMs } ?: 0L
        val wait = deadline - System.currentTimeMillis()
        if (wait > 0) scope.launch {
            delay(wait + 1)
            dispatch(reason) { Unit }
        }
    }

    /** A network that can carry the app's traffic: internet, not a VPN. */
    fun isEligible(network: Network): Boolean = connectivity?.getNetworkCapabilities(network)?.let {
        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    } ?: false

    fun transportName(network: Network): String {
        val capabilities = connectivity?.getNetworkCapabilities(network) ?: return "unknown"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE) -> "satellite"
            else -> "other"
        }
    }

    /**
     * Lower wins: usable networks (NetworkEntryFunction 0: not losing, with outbound addresses,
     * eligible) by transport, then validated ones, then those with IPv4, then the handle.
     */
    fun rank(entry: Map.Entry<Network, NetworkState>): PhysicalNetworkSelectionKey {
        val (network, state) = entry
        val usable = NetworkEntryFunction(this, 0).invoke(entry) as Boolean
        val physical = when (transportName(network)) {
            "ethernet" -> 0
            "wifi" -> 1
            "cellular" -> 2
            else -> 3
        }
        val validation = state.validation.value as NetworkValidation
        return PhysicalNetworkSelectionKey(
            if (usable) physical else 10 + physical,
            if (validation.validated && !validation.captivePortal) 0 else 1,
            if (state.ipv4List.isNotEmpty()) 0 else 1,
            network.networkHandle,
        )
    }

    /** The best usable network now, as a snapshot; its generation moves when its path changes. */
    @Synchronized
    fun snapshot(reason: SnapshotReason): PhysicalNetworkSnapshot {
        val usable = networks.entries.filter { NetworkEntryFunction(this, 0).invoke(it) as Boolean }
        val best = usable.minByOrNull { rank(it) }
        val outbound = usable.map { NetworkEntryFunction(this, 1).invoke(it) as OutboundNetworkPath }
            .filter { path -> path.addresses.any { it is Inet4Address } }
            .minByOrNull { path -> usable.first { it.key.networkHandle == path.networkId }.let { rank(it) } }
        val state = best?.value
        val validation = (state?.validation?.value ?: NetworkValidation()) as NetworkValidation
        val path = Path(best?.key?.networkHandle, state?.outboundAddresses ?: emptySet<Any>(), validation.revision, outbound?.networkId)
        if (path != lastPath) {
            lastPath = path
            snapshotGeneration++
        }
        return PhysicalNetworkSnapshot(
            snapshotGeneration,
            best?.key?.networkHandle,
            best?.key?.let { transportName(it) } ?: "none",
            state?.ipv4List ?: emptyList<String>(),
            ArrayList(state?.dnsList?.map { (it as java.net.InetAddress).hostAddress } ?: emptyList()),
            reason,
            validation,
            outbound?.networkId,
        )
    }
}
