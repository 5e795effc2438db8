/*
 * Drives RemoteService's network tracker and the plugin's connectivity stream through
 * Robolectric's ConnectivityManager shadow, playing the system's part by calling the registered
 * NetworkCallback by hand. The tests check three things: the best network's DNS servers reach Core
 * only while a session runs; a created service installs the tracker and logs a reconcile; and the
 * stream sends the current types, each change, and a delayed update after a loss.
 */
package app.lifecycle

import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import app.clash.plugin.PluginHost
import app.service.VpnStatusStore
import app.service.vpn.VpnState
import com.mivario.clash.core.Core
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import com.mivario.clash.waitFor
import events.ConnectivityListener
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
class NetworkTrackingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(ConnectivityManager::class.java)

    /** The system's side: a network with its transport, as the platform describes it. */
    private fun network(id: Int, transport: Int): Pair<Network, NetworkCapabilities> {
        val network = ShadowNetwork.newInstance(id)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        shadowOf(manager).setNetworkCapabilities(network, capabilities)
        return network to capabilities
    }

    private fun links(address: String, vararg dns: String) = LinkProperties().apply {
        addLinkAddress(LinkAddress(address))
        dns.forEach { addDnsServer(InetAddress.getByName(it)) }
    }

    @Test
    fun theBestNetworksDnsServersReachTheCore() {
        // VpnState.snapshot outlives a single test, so it is reset before the service is built.
        VpnState.snapshot = SessionSnapshot.stopped()
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        val tracker = remote.networkObserver()
        waitFor("the tracker to be installed") { tracker.running }
        // The tracker runs as soon as the service exists, but it stays inactive until a RUNNING
        // snapshot is published.
        assertFalse(tracker.active)
        remote.publishSnapshot(SessionSnapshot(1L, "RUNNING", 1L))
        val callback = shadowOf(manager).networkCallbacks.single()

        val (wifi, wifiCapabilities) = network(100, NetworkCapabilities.TRANSPORT_WIFI)
        callback.onAvailable(wifi)
        callback.onCapabilitiesChanged(wifi, wifiCapabilities)
        val wifiLinks = links("192.168.1.10/24", "192.168.1.1", "2001:db8::1")
        callback.onLinkPropertiesChanged(wifi, wifiLinks)
        // Each server gets port 53, and IPv6 servers are bracketed in full form: 2001:db8::1
        // becomes [2001:db8:0:0:0:0:0:1]:53.
        waitFor("the Wi-Fi's DNS servers") { Core.dnsServers == listOf("192.168.1.1:53", "[2001:db8:0:0:0:0:0:1]:53") }
        val sent = Core.dnsServers
        // Sending the same link properties again must not produce a new list; the assertSame below
        // checks that the list object is unchanged.
        callback.onLinkPropertiesChanged(wifi, wifiLinks)

        val (cellular, cellularCapabilities) = network(101, NetworkCapabilities.TRANSPORT_CELLULAR)
        callback.onAvailable(cellular)
        callback.onCapabilitiesChanged(cellular, cellularCapabilities)
        callback.onLinkPropertiesChanged(cellular, links("10.20.30.40/8", "10.0.0.53"))
        waitFor("the updates to settle") { tracker.networks.size == 2 }
        // The pause gives any late update from the cellular network time to reach Core before the
        // identity check.
        Thread.sleep(200)
        assertSame("unchanged servers are not sent again, and Wi-Fi still ranks first", sent, Core.dnsServers)

        // While losing, Wi-Fi drops behind cellular; once its 1000 ms pass without onLost, its
        // servers return.
        callback.onLosing(wifi, 1000)
        waitFor("the cellular network while Wi-Fi is losing") { Core.dnsServers == listOf("10.0.0.53:53") }
        waitFor("Wi-Fi back after its time") { Core.dnsServers == sent }
        callback.onLost(wifi)
        waitFor("the DNS to follow the lost network") { Core.dnsServers == listOf("10.0.0.53:53") }
        assertEquals(setOf(cellular), tracker.networks.keys)

        // Publishing a stopped snapshot empties Core's servers at once, and the log line gives
        // runtime_inactive as the reason.
        remote.publishSnapshot(SessionSnapshot.stopped())
        assertTrue(Core.dnsServers.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("Clash").any { it.msg == "event core_update_dns dns_count=0 reason=runtime_inactive" })
    }

    @Test
    fun aCreatedServiceInstallsTheSeededTrackerAndAsksForAReconcile() {
        VpnState.snapshot = SessionSnapshot.stopped()
        // A RUNNING checkpoint is stored before the service is created, so creation seeds the
        // tracker from it and asks for a reconcile.
        VpnStatusStore(app).commit(VpnStatusStore.Checkpoint(SessionSnapshot(3L, "RUNNING", 1L), VpnOptions()))
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        waitFor("the reconcile") { ShadowLog.getLogsForTag("Clash").any { it.msg == "event session_reconcile reason=SERVICE_CREATED" } }
        assertTrue(remote.networkObserver().running)
        remote.onDestroy()
        waitFor("the tracker to be removed") { !remote.networkObserver().running }
    }

    @Test
    fun theConnectivityStreamSendsTheTypesAndEachChange() {
        val sent = mutableListOf<Any>()
        val stream = PluginHost().connectivity
        stream.start(ConnectivityListener { sent += it })
        // Starting the stream sends the current types once, before any callback fires.
        waitFor("the current types") { sent.size == 1 }
        val callback = shadowOf(manager).networkCallbacks.single()
        val (wifi, capabilities) = network(200, NetworkCapabilities.TRANSPORT_WIFI)
        callback.onCapabilitiesChanged(wifi, capabilities)
        waitFor("the change") { sent.size == 2 }
        assertEquals(listOf("wifi"), sent[1])
        callback.onLost(wifi)
        // After a loss the update is delayed: nothing is sent within 400 ms of looper time, and
        // the third list has arrived by 600 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(400, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(2, sent.size)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(3, sent.size)
        stream.onCancel()
        // Cancelling the stream unregisters its callback.
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }
}
