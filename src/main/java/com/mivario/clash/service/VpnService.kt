/*
 * The TUN: an android.net.VpnService in the :remote process. RemoteService reaches it through its
 * LocalBinder (VpnState.tunnel): start builds the TUN from VpnOptions, hands its descriptor and the
 * app's TunInterface to Core and installs the service's modules; stop tears all of it down.
 */
package com.mivario.clash.service

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder
import android.os.ParcelFileDescriptor
import app.coroutines.ServiceTaskContinuation
import app.lifecycle.GuardedService
import app.lifecycle.ModuleActionRunner
import app.lifecycle.ModuleUnloader
import app.service.vpn.ServiceStopOperation
import app.service.vpn.VpnShutdownTask
import command.ServiceCommand
import com.mivario.clash.core.Core
import com.mivario.clash.core.TunInterface
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.VpnOptions
import com.mivario.clash.service.models.ipv4RouteAddress
import com.mivario.clash.service.models.ipv6RouteAddress
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import state.AppCompanion
import util.ServiceUtils

class VpnService : android.net.VpnService() {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val stopMutex = Mutex()

    @Volatile
    var isStopped = true
    private val moduleLock = Mutex()
    private val modulesInstalled = Ref.BooleanRef()
    val modules = ArrayList<GuardedService>()
    private var tun: ParcelFileDescriptor? = null

    inner class LocalBinder : Binder() {
        suspend fun start(options: VpnOptions): ServiceOperationResult = this@VpnService.start(options)

        suspend fun stop(): ServiceOperationResult = ServiceStopOperation(this@VpnService, "user_stop").run()

        fun isRunning(): Boolean = !isStopped
    }

    private val binder = LocalBinder()

    /** What Core calls back: protect a socket from the VPN, and name the package owning a connection. */
    val tunInterface = object : TunInterface {
        override fun protect(fd: Int) {
            this@VpnService.protect(fd)
        }

        override fun resolverProcess(protocol: Int, source: String, target: String, uid: Int): String {
            val owner = if (uid > 0) {
                uid
            } else {
                runCatching {
                    getSystemService(ConnectivityManager::class.java)!!
                        .getConnectionOwnerUid(protocol, socketAddress(source), socketAddress(target))
                }.getOrDefault(-1)
            }
            return if (owner < 0) "" else packageManager.getPackagesForUid(owner)?.firstOrNull() ?: ""
        }
    }

    /**
     * The watchdog's recovery: the session is restored by its owner, RemoteService, which starts
     * the session that the recovery checkpoint records, with the stored options.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == RECOVER_ACTION) {
            AppCompanion.log("VPN recovery: restoring the session")
            startService(Intent(this, RemoteService::class.java))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    /** Builds the TUN from [options], hands it to Core and installs the modules; once. */
    suspend fun start(options: VpnOptions): ServiceOperationResult = stopMutex.withLock {
        if (!isStopped) return@withLock ServiceOperationResult.success()
        val builder = Builder().setSession("Clash").setMtu(options.mtu)
        addAddress(builder, options.ipv4Address)
        if (options.ipv6Address.isNotEmpty()) addAddress(builder, options.ipv6Address)
        (options.ipv4RouteAddress + options.ipv6RouteAddress).forEach { route ->
            builder.addRoute(InetAddress.getByName(route.substringBefore('/')), route.substringAfter('/').toInt())
        }
        builder.addDnsServer(InetAddress.getByName(options.dnsServerAddress))
        if (options.allowBypass) builder.allowBypass()
        val descriptor = runCatching { builder.establish() }.getOrNull()
            ?: return@withLock ServiceOperationResult.failure("TUN_ESTABLISH_FAILED", "The VPN interface could not be established")
        tun = descriptor
        Core.startTun(descriptor.fd, tunInterface)
        val installed = runCatching {
            ModuleActionRunner(moduleLock, modulesInstalled, { queue -> ServiceTaskContinuation(12, null, this).invoke(queue) }, modules)()
        }
        if (installed.isFailure) {
            Core.stopTun()
            descriptor.close()
            tun = null
            return@withLock ServiceOperationResult.failure("MODULE_START_FAILED", installed.exceptionOrNull()?.message)
        }
        isStopped = false
        ServiceOperationResult.success()
    }

    /** Stops Core's TUN, closes it and removes the modules in reverse order; the caller holds stopMutex. */
    suspend fun stop(removeNotification: Boolean) {
        Core.stopTun()
        tun?.close()
        tun = null
        try {
            ModuleUnloader(moduleLock, modules, modulesInstalled)()
        } finally {
            isStopped = true
            if (removeNotification) stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /** The service's own shutdown, when it is destroyed. */
    suspend fun run(): ServiceOperationResult = ServiceStopOperation(this, "service_destroyed").run()

    /** A revoked VPN ends its session too: RemoteService hears the notification's Stop command. */
    override fun onRevoke() {
        scope.launch {
            VpnShutdownTask(this@VpnService, 1)()
            sendBroadcast(ServiceUtils.commandIntent(ServiceCommand.STOP))
        }
    }

    override fun onDestroy() {
        AppCompanion.launch { runCatching { VpnShutdownTask(this@VpnService, 0)() } }
        scope.cancel()
        super.onDestroy()
    }

    private fun addAddress(builder: Builder, cidr: String) {
        builder.addAddress(InetAddress.getByName(cidr.substringBefore('/')), cidr.substringAfter('/').toInt())
    }

    companion object {
        const val RECOVER_ACTION = "com.mivario.clash.service.action.WATCHDOG_RECOVER_VPN"
    }

    private fun socketAddress(text: String) =
        InetSocketAddress(InetAddress.getByName(text.substringBeforeLast(':').trim('[', ']')), text.substringAfterLast(':').toInt())
}
