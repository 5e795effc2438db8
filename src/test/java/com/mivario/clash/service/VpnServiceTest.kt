package com.mivario.clash.service

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import app.clash.core.ContinuationCallback
import app.service.ServiceHandleStub
import app.service.VpnStatusStore
import app.service.vpn.VpnState
import com.google.gson.Gson
import com.mivario.clash.awaitOnMain
import com.mivario.clash.bindable
import com.mivario.clash.freshRemoteProcess
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.net.Socket
import kotlinx.coroutines.suspendCancellableCoroutine
import org.robolectric.RuntimeEnvironment
import app.service.ForegroundNotificationController
import app.service.PowerModule
import app.service.ScreenModule
import app.service.ServiceStopController
import com.mivario.clash.core.Core
import com.mivario.clash.service.models.VpnOptions
import com.mivario.clash.waitFor
import device.ShadowTunBuilder
import device.ShadowTunService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VpnServiceTest {
    private val options = VpnOptions(ipv4Address = "172.19.0.1/30", ipv6Address = "fdfe:dcba:9876::1/126", routeAddress = listOf("10.0.0.0/8"))

    private fun started(): Pair<VpnService, VpnService.LocalBinder> {
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        val binder = service.onBind(Intent()) as VpnService.LocalBinder
        assertTrue(runBlocking { binder.start(options) }.success)
        return service to binder
    }

    @Test
    fun startBuildsTheTunAndStopTearsItDownOnce() {
        val (service, binder) = started()
        assertEquals(listOf("172.19.0.1/30", "fdfe:dcba:9876:0:0:0:0:1/126"), ShadowTunBuilder.addresses)
        assertEquals(listOf("10.0.0.0/8", "0:0:0:0:0:0:0:0/0"), ShadowTunBuilder.routes)
        assertNotNull(Core.tunFd)
        assertSame(service.tunInterface, Core.tunInterface)
        assertEquals(listOf(ScreenModule::class, ServiceStopController::class, ForegroundNotificationController::class, PowerModule::class), service.modules.map { it::class })
        assertTrue(binder.isRunning())
        // In the foreground from Android 14 on only with a declared type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.packageManager.getServiceInfo(ComponentName(service, VpnService::class.java), 0).foregroundServiceType)

        assertTrue(runBlocking { binder.stop() }.success)
        assertNull(Core.tunFd)
        assertTrue(service.modules.isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(runBlocking { binder.stop() }.success)
        assertTrue(!binder.isRunning())
    }

    @Test
    fun revokeStopsTheSession() {
        val port = freshRemoteProcess()
        val service = Robolectric.buildService(VpnService::class.java).create().get()
        bindable(VpnService::class.java, service.onBind(Intent())!!)
        val handle = ServiceHandleStub.asInterface(Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent()))
        val app = RuntimeEnvironment.getApplication()
        handle.init(app.filesDir.path, "1.0")
        awaitOnMain { suspendCancellableCoroutine<Any?> { handle.start(Gson().toJson(options), 0L, ContinuationCallback(it)) } }
        assertEquals("RUNNING", VpnState.snapshot.state)

        service.onRevoke()
        val presence = File(app.filesDir, "remote_session_presence.txt")
        waitFor("the revoked session to end") { !presence.exists() }
        assertEquals("STOPPED", VpnState.snapshot.state)
        assertNull(Core.tunInterface)
        assertTrue(service.modules.isEmpty())
        assertNull(VpnStatusStore(app).current())
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())
        assertThrows(ConnectException::class.java) { Socket(InetAddress.getLoopbackAddress(), port).close() }
    }

    @Test
    fun coreCallsBackThroughTheTunInterface() {
        started()
        val tun = Core.tunInterface!!
        tun.protect(42)
        assertEquals(listOf(42), ShadowTunService.protectedSockets.toList())
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setPackagesForUid(10123, "org.example.browser")
        assertEquals("org.example.browser", tun.resolverProcess(6, "10.0.0.2:40000", "1.1.1.1:443", 10123))
        assertEquals("", tun.resolverProcess(6, "10.0.0.2:40000", "1.1.1.1:443", -1))
    }
}
