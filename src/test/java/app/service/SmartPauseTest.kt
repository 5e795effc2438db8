package app.service

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.PowerManager
import app.clash.plugin.PluginHost
import app.service.vpn.VpnState
import com.mivario.clash.call
import com.mivario.clash.freshRemoteProcess
import com.mivario.clash.service.RemoteService
import com.mivario.clash.startServices
import com.mivario.clash.waitFor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class SmartPauseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(ConnectivityManager::class.java)
    private lateinit var remote: RemoteService
    private lateinit var plugin: PluginHost

    @Before
    fun setUp() {
        freshRemoteProcess()
        remote = startServices()
        plugin = PluginHost()
        call("initService", mapOf("name" to app.filesDir.path, "value" to "1.0"))
        call("startVpn", mapOf("options" to mapOf("ipv4Address" to "172.19.0.1/30")))
        waitFor("the tracker") { remote.networkObserver().active }
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "org.example.game"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.game" }
            },
        )
    }

    /** The system destroys the service at the end, so its smart pause stops deciding for the next test. */
    @After
    fun tearDown() = remote.onDestroy()

    private fun call(method: String, arguments: Any?) = plugin.call(method, arguments)

    /** The system: a network with one IPv4 address comes up. */
    private fun networkUp(id: Int, transport: Int, address: String) {
        val network = ShadowNetwork.newInstance(id)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
        val callback = shadowOf(manager).networkCallbacks.first { it is network.monitor.NetworkCallbackAdapter && it.type == 1 }
        callback.onCapabilitiesChanged(network, capabilities)
        callback.onLinkPropertiesChanged(network, LinkProperties().apply { addLinkAddress(LinkAddress(address)) })
    }

    /** The system: an app comes to the foreground. */
    private fun foreground(packageName: String) =
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED)

    private fun logged(text: String) = ShadowLog.getLogsForTag("Clash").any { it.msg.startsWith(text) }

    @Test
    fun rulesFromTheAppAreStoredAndInForce() {
        assertEquals(true, call("applyNetworkRules", mapOf("enabled" to true, "trustedNetworks" to listOf("192.168.1.0/24", 3), "triggerApplications" to listOf("org.example.game"))))
        waitFor("the rules in force") { remote.smartPause.installedApps == setOf("org.example.game") }
        assertEquals(SmartPauseConfig(true, listOf("192.168.1.0/24"), true, listOf("org.example.game")), remote.smartPauseConfig)
        val stored = Robolectric.buildService(RemoteService::class.java).create().get()
        waitFor("the stored rules") { stored.smartPauseConfig == remote.smartPauseConfig }
        stored.onDestroy()

        assertEquals(true, call("applyNetworkRules", null))
        waitFor("the defaults") { remote.smartPauseConfig == SmartPauseConfig(false, emptyList<String>(), true, emptyList<String>()) }
    }

    @Test
    fun trustedWifiPausesAndAnUntrustedNetworkResumes() {
        call("applyNetworkRules", mapOf("enabled" to true, "trustedNetworks" to listOf("192.168.1.10")))
        networkUp(300, NetworkCapabilities.TRANSPORT_WIFI, "192.168.1.10/24")
        waitFor("the pause") { logged("event smart_stop_complete result_class=success") }
        assertEquals("PAUSED", VpnState.snapshot.state)
        val pause = remote.smartPauseDiagnostics.single { it.action == SmartPauseAction.PAUSE }
        assertEquals(NetworkState.TRUSTED_WIFI, pause.networkState)
        assertEquals(DesiredState.PAUSED, pause.desiredState)

        networkUp(301, NetworkCapabilities.TRANSPORT_CELLULAR, "10.20.30.40/8")
        shadowOf(manager).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(300)) }
        waitFor("the resume") { logged("event smart_resume_complete result_class=success") }
        assertEquals("RUNNING", VpnState.snapshot.state)
        assertEquals(NetworkState.CELLULAR, remote.smartPauseDiagnostics.single { it.action == SmartPauseAction.START }.networkState)

        var reply = -1L
        runBlocking { SmartStopJob(remote.currentGeneration.get() - 1, remote, CallbackHolder { reply = it }).stop() }
        assertEquals(0L, reply)
    }

    @Test
    fun aTriggerAppInFrontKeepsTheSessionRunning() {
        networkUp(310, NetworkCapabilities.TRANSPORT_WIFI, "192.168.1.10/24")
        foreground("org.example.game")
        call("applyNetworkRules", mapOf("enabled" to true, "trustedNetworks" to listOf("192.168.1.0/24"), "triggerApplications" to listOf("org.example.game")))
        waitFor("the decision") { remote.smartPauseDiagnostics.isNotEmpty() }
        assertEquals(DesiredState.RUNNING, remote.smartPauseDiagnostics.last().desiredState)
        assertEquals("RUNNING", VpnState.snapshot.state)

        foreground("org.example.mail")
        waitFor("the foreground poll") { remote.smartPause.state.pauseDeadline != null }
        assertEquals("RUNNING", VpnState.snapshot.state)
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS)
        waitFor("the pause 30 s later") { VpnState.snapshot.state == "PAUSED" }

        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        foreground("org.example.game")
        Thread.sleep(1500)
        assertEquals("PAUSED", VpnState.snapshot.state)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        waitFor("the resume with the screen on") { VpnState.snapshot.state == "RUNNING" }

        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        call("applyNetworkRules", mapOf("enabled" to true, "trustedNetworks" to listOf("192.168.1.0/24"), "triggerApplications" to listOf("org.example.game")))
        waitFor("the pause without usage access") { VpnState.snapshot.state == "PAUSED" }
        waitFor("the selection cleared without usage access") { remote.smartPause.selectedApps.isEmpty() }
    }
}
