/*
 * A suspend function object picks one of several small tasks by its integer kind: forwarding flow
 * values, binding a service, reporting a notification update, enqueuing service modules, awaiting
 * a deferred and setting a flag, pushing DNS servers to the core, and emitting whether the screen
 * is interactive. Each task casts source, payload or the call's input to the type it expects, so
 * the kind must match the values given at construction, or a ClassCastException is thrown. Every
 * task returns Unit. The DNS task runs for as long as the tracker's updates keep coming and
 * formats each address with the private helper.
 */
package app.coroutines

import android.os.PowerManager
import app.channel.ResultCallback
import app.clash.core.BindServiceBlock
import app.clash.service.BindingStep
import app.clash.service.ServiceBinder
import app.lifecycle.NetworkTracker
import app.lifecycle.TaskQueue
import app.pipeline.VpnServiceController
import app.service.ForegroundNotificationController
import app.service.PowerModule
import app.service.ScreenModule
import app.service.ServiceStopController
import com.mivario.clash.core.Core
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.NotificationParams
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import state.AppCompanion

/**
 * Suspend task chosen by [kind]; [payload] and [source] are the values it works on.
 */
class ServiceTaskContinuation(
    val kind: Int,
    var payload: Any? = null,
    val source: Any? = null
) : suspend (Any?) -> Any? {
    override suspend fun invoke(input: Any?): Any? {
        // Kinds not listed here, such as 1, 2 or 4 to 7, fall through to checkPowerInteractive.
        return when (kind) {
            0 -> collectSource(input)
            3 -> emitValue(input)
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

    private suspend fun emitValue(input: Any?): Any? {
        (source as FlowCollector<Any?>).emit(input)
        return Unit
    }

    private suspend fun observeServiceBinding(input: Any?): Any? {
        val connector = source as ServiceBinder
        // Any exception from binding, mapping or collecting is caught and dropped, cancellation
        // included, so the task still returns Unit.
        runCatching {
            val application = AppCompanion.application
            callbackFlow(BindServiceBlock(application, connector.intent, null, 3))
                .map(BindingStep(4, null))
                .collect(FlowValueCollector(connector, 3))
        }
        return Unit
    }

    private suspend fun reportResult(input: Any?): Any? {
        val reporter = source as ResultCallback
        // On success an empty string is delivered; on failure the exception message is delivered,
        // which may be null.
        VpnServiceController.updateNotification(payload as NotificationParams)
            .onSuccess { reporter.deliver("") }
            .onFailure { reporter.deliver(it.message) }
        return Unit
    }

    private suspend fun installCommonModules(input: Any?): Any? {
        val service = source as CommonService
        val host = input as TaskQueue
        host.enqueue(ScreenModule(service))
        host.enqueue(ServiceStopController(service))
        host.enqueue(ForegroundNotificationController(service))
        host.enqueue(PowerModule(service))
        return Unit
    }

    /**
     * The flag is set only after await returns normally; if the deferred fails or is cancelled,
     * await throws and the flag is left unchanged.
     */
    private suspend fun awaitAndMark(input: Any?): Any? {
        (payload as Deferred<*>).await()
        (source as Ref.BooleanRef).element = true
        return Unit
    }

    private suspend fun installVpnModules(input: Any?): Any? {
        val service = source as VpnService
        val host = input as TaskQueue
        host.enqueue(ScreenModule(service))
        host.enqueue(ServiceStopController(service))
        host.enqueue(ForegroundNotificationController(service))
        host.enqueue(PowerModule(service))
        return Unit
    }

    // For each current request, sends the DNS servers of the best ranked network to the core.
    private suspend fun updateDns(input: Any?): Any? {
        val state = source as NetworkTracker
        for (value in state.updates) {
            // A request is handled only if it equals the current generation counter; older
            // requests are skipped.
            if (value == (state.generation.counter as AtomicLong).get()) {
                // The lowest rank wins; with no networks the entry is null, the list is empty and
                // nothing is sent.
                val entry = state.networks.entries.minByOrNull { state.rank(it) }
                val addresses = (entry?.value?.dnsList as List<InetAddress>?) ?: emptyList()
                val servers = addresses.map { toDnsServer(it) }
                // An empty list or a list equal to the stored servers causes no update.
                if (servers.isNotEmpty() && servers != state.dnsServers) {
                    val dnsServers = servers.filter { it.isNotBlank() }.toList()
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
            val builder = StringBuilder(39)
            // Each 16-bit group is built from two bytes and written as hex without leading zeros,
            // and runs of zeros are not shortened, so fe80::1 becomes "[fe80:0:0:0:0:0:0:1]:53".
            for (group in 0 until 8) {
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
            // A positive scope id is added as %id inside the brackets, for example
            // "[fe80:0:0:0:0:0:0:1%2]:53".
            if (address.scopeId > 0) {
                builder.append("%")
                builder.append(address.scopeId)
            }
            "[" + builder.toString() + "]:53"
        } else {
            // Any InetAddress that is neither IPv6 nor IPv4 is rejected, and the exception ends
            // the update loop.
            if (address !is Inet4Address) {
                throw IllegalArgumentException("Unsupported Inet type " + address.javaClass.toString())
            }
            address.hostAddress + ":53"
        }
    }

    private suspend fun checkInteractive(input: Any?): Any? {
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
