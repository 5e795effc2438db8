package com.mivario.clash.service

import android.content.Intent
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

        assertTrue(runBlocking { binder.stop() }.success)
        assertNull(Core.tunFd)
        assertTrue(service.modules.isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(runBlocking { binder.stop() }.success)
        assertTrue(!binder.isRunning())
    }

    @Test
    fun revokeStopsTheSession() {
        val (service, binder) = started()
        service.onRevoke()
        waitFor("the revoked VPN to stop") { !binder.isRunning() }
        assertNull(Core.tunInterface)
        assertTrue(service.modules.isEmpty())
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
