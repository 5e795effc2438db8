package com.mivario.clash.plugin

import android.content.Intent
import app.clash.plugin.PluginHost
import app.core.SessionRecordCodec
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import app.service.vpn.VpnState
import app.session.SessionRecord
import com.google.gson.Gson
import com.mivario.clash.bindable
import com.mivario.clash.call
import com.mivario.clash.core.Core
import com.mivario.clash.freshRemoteProcess
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.startServices
import com.mivario.clash.waitFor
import device.ShadowTunBuilder
import java.io.File
import java.net.InetAddress
import java.net.Socket
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val plugin = PluginHost()
    private var port = 0
    private val options = mapOf("ipv4Address" to "172.19.0.1/30", "dnsServerAddress" to "172.19.0.2", "mtu" to 1500)
    private lateinit var remote: RemoteService
    private val processes = mutableListOf<Process>()

    @Before
    fun setUp() {
        port = freshRemoteProcess()
        remote = startServices()
    }

    @After
    fun tearDown() = processes.forEach { it.destroyForcibly() }

    private fun call(method: String, arguments: Any? = null) = plugin.call(method, arguments)

    private fun result(json: Any?) = Gson().fromJson(json as String, ServiceOperationResult::class.java)

    private fun startSession(): ServiceOperationResult {
        assertTrue(result(call("initService", mapOf("name" to app.filesDir.path, "value" to "1.0"))).success)
        return result(call("startVpn", mapOf("options" to options, "runLastResult" to 0)))
    }

    @Test
    fun startUpdateAndStopTheVpnFromTheApp() {
        assertTrue(startSession().success)
        assertEquals("RUNNING", VpnState.snapshot.state)
        val wider = options + ("routeAddress" to listOf("10.0.0.0/8"))
        assertTrue(result(call("updateVpn", mapOf("options" to wider))).success)
        assertEquals(listOf("10.0.0.0/8"), ShadowTunBuilder.routes)
        assertTrue(result(call("stopVpn")).success)
        assertEquals("STOPPED", VpnState.snapshot.state)
    }

    @Test
    fun aSilentServiceIsDisconnectedAfterItsLimit() {
        startSession()
        remote.cancel()
        val began = System.currentTimeMillis()
        val update = result(call("updateVpn", mapOf("options" to options)))
        assertEquals("SERVICE_DISCONNECTED", update.errorCode)
        assertTrue(System.currentTimeMillis() - began >= 5000L)
    }

    @Test
    fun theSessionProbeKeepsOnlyACurrentPresenceFile() {
        val startedAt = startSession().startedAt
        val presence = File(app.filesDir, "remote_session_presence.txt")
        // The host plays the :remote process: a process whose command line names it.
        val process = ProcessBuilder("bash", "-c", "exec -a ${app.packageName}:remote sleep 60").start().also { processes += it }
        waitFor("the :remote process") { File("/proc/${process.pid()}/cmdline").readText().startsWith("${app.packageName}:remote") }
        fun write(pid: Long, state: String) = presence.writeText(SessionRecordCodec.encode(SessionRecord(pid.toInt(), 1L, state, startedAt)))

        write(process.pid(), "RUNNING")
        assertEquals(startedAt, call("probeSession"))
        assertTrue(presence.isFile)

        write(process.pid(), "STOPPED")
        call("probeSession")
        assertFalse(presence.exists())

        process.destroyForcibly().waitFor()
        write(process.pid(), "RUNNING")
        call("probeSession")
        assertFalse(presence.exists())
    }

    @Test
    fun theHandlersAnswerFromTheService() {
        val startedAt = startSession().startedAt
        assertEquals(true, call("isConnected"))
        assertEquals(true, call("heartbeat"))
        assertEquals(startedAt, SessionTracker.elapsed)
        assertEquals(true, call("isSessionRunning"))
        assertEquals(true, call("isVpnRunning"))
        assertEquals(true, call("resetAndCheckAlive"))
        Socket(InetAddress.getLoopbackAddress(), port).use {
            it.getOutputStream().write("hello".toByteArray())
            it.getInputStream().read(ByteArray(5))
        }
        assertEquals(true, call("hasTraffic"))
        assertEquals(true, call("hasUpload"))
        assertEquals(true, call("setProxyFlag", true))
        assertTrue(remote.proxyFlag)
        val stats = Gson().fromJson(call("invokeAction", "{\"id\":\"a\",\"method\":\"queryStats\",\"data\":\"\"}") as String, Map::class.java)
        assertEquals(Core.uploadTotal.toDouble(), stats["upload"])
        assertEquals("", call("clearSession"))
        assertEquals(0L, SessionTracker.elapsed)
    }

    @Test
    fun applyConfigHandsTheConfigToTheCore() {
        val config = mapOf("timeout" to true, "dnsAddrs" to listOf("1.1.1.1:53"), "useFilters" to true, "dnsFilters" to listOf("*.lan"))
        assertEquals(true, call("applyConfig", config))
        var held: String? = null
        Core.invokeAction("{\"id\":\"t\",\"method\":\"queryStats\",\"data\":\"\"}") { held = it }
        assertEquals(Gson().toJsonTree(config), Gson().fromJson(held, com.google.gson.JsonObject::class.java)["config"])
    }

    @Test
    fun queryStatsAnswersWithTheCoresStatistics() {
        startSession()
        Socket(InetAddress.getLoopbackAddress(), port).use {
            it.getOutputStream().write("stats".toByteArray())
            it.getInputStream().read(ByteArray(5))
        }
        val stats = Gson().fromJson(call("queryStats", "all") as String, Map::class.java)
        assertEquals(Core.uploadTotal.toDouble(), stats["upload"])
        assertEquals(Core.downloadTotal.toDouble(), stats["download"])
    }

    @Test
    fun restartVpnBringsTheSessionBackFromTheStoredOptions() {
        startSession()
        call("stopVpn")
        val restarted = Gson().fromJson(call("restartVpn") as String, SessionSnapshot::class.java)
        assertTrue(restarted.state in setOf("STARTING", "RUNNING"))
        waitFor("the restarted session") { VpnState.snapshot.state == "RUNNING" }
        assertEquals("172.19.0.1/30", VpnState.options!!.ipv4Address)
    }

    @Test
    fun resetBindsAgainAndLaterCallsReachTheNewBinding() {
        val first = remote
        val second = Robolectric.buildService(RemoteService::class.java).create().get()
        bindable(RemoteService::class.java, second.onBind(Intent()))
        VpnServiceController.reset()
        assertEquals(true, call("setProxyFlag", true))
        assertTrue(second.proxyFlag)
        assertFalse(first.proxyFlag)
    }
}
