package app.coroutines

import android.os.PowerManager
import app.binding.ServiceBindingBlock
import app.binding.ServiceClient
import app.channel.ResultReporter
import app.flow.TransformingFlow
import app.remote.RemoteGlobals
import app.remote.RemoteServiceConnector
import app.remote.ServiceFlowHandler
import app.service.ModuleHost
import app.service.PowerModule
import app.service.ScreenModule
import app.service.ServiceStopController
import app.sync.SuspendedTask
import app.task.ServiceCallAction
import com.mivario.clash.core.Core
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.VpnService
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow

/**
 * Suspend task chosen by [kind]; [payload] and [source] are the values it works on.
 */
class ServiceTaskContinuation(
    val kind: Int,
    var payload: Any? = null,
    val source: Any? = null
) : suspend (Any?) -> Any? {
    override suspend fun invoke(input: Any?): Any? {
        // Any kind outside 0 to 14, including negatives, falls through to the power module check.
        return when (kind) {
            0 -> collectSource(input)
            1 -> collectFlow(input)
            2 -> collectUpstream(input)
            3 -> emitValue(input)
            4 -> applyInitializers(input)
            5 -> transformData(input)
            6 -> handleMessage(input)
            7 -> consumeMessages(input)
            8 -> observeServiceBinding(input)
            9 -> reportResult(input)
            10 -> installCommonModules(input)
            11 -> awaitAndMark(input)
            12 -> installVpnModules(input)
            13 -> updateDns(input)
            14 -> checkInteractive(input)
            else -> checkPowerInteractive(input)
        }
    }

    private suspend fun collectSource(input: Any?): Any? {
        (payload as Flow<Any?>).collect(FlowValueCollector(source, 0))
        return Unit
    }

    private suspend fun collectFlow(input: Any?): Any? {
        (source as q4.c).a(input as ProducerScope<Any?>)
        return Unit
    }

    private suspend fun collectUpstream(input: Any?): Any? {
        (source as q4.d_2).U.collect(input as FlowCollector<Any?>)
        return Unit
    }

    private suspend fun emitValue(input: Any?): Any? {
        (source as FlowCollector<Any?>).emit(input)
        return Unit
    }

    private suspend fun applyInitializers(input: Any?): Any? {
        g2.m7.a(source as List<*>, input as v0.i_2)
        return Unit
    }

    private suspend fun transformData(input: Any?): Any? {
        return (payload as suspend (Any?) -> Any?).invoke((source as v0.c).b)
    }

    private suspend fun handleMessage(input: Any?): Any? {
        app.tally.B_2.b(source as app.tally.B_2, input as app.tally.M_2)
        return Unit
    }

    // Handles queued messages until none are left.
    private suspend fun consumeMessages(input: Any?): Any? {
        val actor = source as A1.d_2
        // Callers must raise the counter before starting; each pass receives one message and the
        // loop ends when the counter drops back to zero.
        check(actor.U.a.get() > 0) { "Check failed." }
        do {
            // Checked before every receive so a cancelled scope stops taking messages.
            actor.R.ensureActive()
            actor.S(actor.T.receive())
        } while (actor.U.a.decrementAndGet() != 0)
        return Unit
    }

    private suspend fun observeServiceBinding(input: Any?): Any? {
        val connector = source as RemoteServiceConnector
        // Any failure, including a missing application or a cancellation, ends the binding
        // observation without being rethrown.
        runCatching {
            val application = RemoteGlobals.application!!
            TransformingFlow(
                callbackFlow(ServiceBindingBlock(application, connector.intent, null, 3)),
                ServiceFlowHandler(4, null),
                16
            ).collect(FlowValueCollector(connector, 3))
        }
        return Unit
    }

    private suspend fun reportResult(input: Any?): Any? {
        val reporter = source as ResultReporter
        // Success reports an empty string; failure reports the exception message, which can be
        // null.
        ServiceClient.execute(ServiceCallAction(payload, 5))
            .onSuccess { reporter.report("") }
            .onFailure { reporter.report(it.message) }
        return Unit
    }

    private suspend fun installCommonModules(input: Any?): Any? {
        val service = source as CommonService
        val host = input as ModuleHost
        host.install(ScreenModule(service))
        host.install(ServiceStopController(service))
        host.install(PowerModule(service))
        return Unit
    }

    /**
     * The flag is set only after the task returns normally, never when it throws.
     */
    private suspend fun awaitAndMark(input: Any?): Any? {
        (payload as SuspendedTask).await()
        (source as Ref.BooleanRef).element = true
        return Unit
    }

    private suspend fun installVpnModules(input: Any?): Any? {
        val service = source as VpnService
        val host = input as ModuleHost
        host.install(ScreenModule(service))
        host.install(ServiceStopController(service))
        host.install(PowerModule(service))
        return Unit
    }

    // For each current request, sends the DNS servers of the best ranked network to the core.
    private suspend fun updateDns(input: Any?): Any? {
        val state = source as ServiceStopController
        for (value in state.updates) {
            // Only a request matching the current counter value is handled; older values are
            // skipped.
            if (value == (state.generation.counter as AtomicLong).get()) {
                // The entry with the lowest rank wins. With no networks the list stays empty and
                // the core is not updated.
                val entry = state.networks.entries.minByOrNull { state.rank(it) }
                val addresses = entry?.value?.addresses ?: emptyList()
                val servers = addresses.map { toDnsServer(it) }
                // Nothing is sent when the new list equals the last one stored.
                if (servers.isNotEmpty() && servers != state.dnsServers) {
                    val dnsServers = V3.i_2.h(servers.filter { !l4.f.k(it) })
                    state.dnsServers = dnsServers
                    Core.updateDNS(dnsServers.joinToString(","))
                }
            }
        }
        return Unit
    }

    // Writes the address as a DNS endpoint on port 53; IPv6 groups are written in full.
    private fun toDnsServer(address: InetAddress): String {
        return if (address is Inet6Address) {
            val bytes = address.address
            // 39 characters fit eight four-digit groups and seven colons; a scope suffix only
            // grows the builder.
            val builder = StringBuilder(39)
            for (group in 0 until 8) {
                // Group g spans bytes 2g and 2g+1, so bytes 0x20 and 0x01 give "2001". Leading
                // zeros per group are dropped and zero runs are never shortened to "::".
                val index = group shl 1
                builder.append(
                    Integer.toHexString(
                        ((bytes[index].toInt() shl 8) and 0xff00) or (bytes[index + 1].toInt() and 0xff)
                    )
                )
                if (group < 7) {
                    builder.append(":")
                }
            }
            // A scope id is appended only when positive, e.g. "%3".
            if (address.scopeId > 0) {
                builder.append("%")
                builder.append(address.scopeId)
            }
            "[" + builder.toString() + "]:53"
        } else {
            // Only IPv4 and IPv6 addresses are accepted; any other type throws.
            if (address !is Inet4Address) {
                throw IllegalArgumentException("Unsupported Inet type " + address.javaClass.toString())
            }
            address.hostAddress + ":53"
        }
    }

    private suspend fun checkInteractive(input: Any?): Any? {
        // Without a PowerManager the screen is treated as interactive.
        val systemService = (source as ScreenModule).service.getSystemService(PowerManager::class.java)
        (input as FlowCollector<Boolean>).emit(systemService?.isInteractive ?: true)
        return Unit
    }

    private suspend fun checkPowerInteractive(input: Any?): Any? {
        val systemService = (source as PowerModule).service.getSystemService(PowerManager::class.java)
        (input as FlowCollector<Boolean>).emit(systemService?.isInteractive ?: true)
        return Unit
    }
}
