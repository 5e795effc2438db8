/*
 * Checks the foreground notification end to end and in parts. A started session must show the
 * app's title and the measured speed, and its Stop action must stop the VPN. A repeated state must
 * not be posted again, and the byte and speed texts must follow their formatting rules. The first
 * test binds VpnService and RemoteService and drives the plugin in the order initService,
 * startVpn, updateNotification.
 */
package app.service

import android.app.NotificationManager
import android.content.Intent
import app.clash.plugin.PluginHost
import app.core.Formats
import app.pipeline.VpnServiceController
import app.service.vpn.VpnState
import com.mivario.clash.bindable
import com.mivario.clash.call
import com.mivario.clash.core.Core
import com.mivario.clash.freshRemoteProcess
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.Traffic
import com.mivario.clash.service.models.TrafficKt
import com.mivario.clash.waitFor
import java.net.InetAddress
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aRunningSessionShowsTheAppsTextsAndTheSpeedAndItsStopActionStopsTheVpn() {
        val port = freshRemoteProcess()
        val vpn = Robolectric.buildService(VpnService::class.java).create().get()
        // An Intent without the VpnService action makes onBind return the LocalBinder, which is
        // what RemoteService binds to.
        bindable(VpnService::class.java, vpn.onBind(Intent())!!)
        bindable(RemoteService::class.java, Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent()))
        VpnServiceController.reset()
        val plugin = PluginHost()
        plugin.call("initService", mapOf("name" to app.filesDir.path, "value" to "1.0"))
        plugin.call("startVpn", mapOf("options" to mapOf("ipv4Address" to "172.19.0.1/30")))
        plugin.call("updateNotification", mapOf("title" to "Clash profile", "stopText" to "Stop", "onlyStatisticsProxy" to false, "contentText" to ""))

        // The first notification puts the service in the foreground; later ones are posted under id 1.
        val shown = { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1) }
        waitFor("the app's title") { shown()?.extras?.getString("android.title") == "Clash profile" }
        // Ten bytes written to the fresh remote process's port and ten read back give the 10B/s up
        // and down that the speed line later shows.
        Socket(InetAddress.getLoopbackAddress(), port).use {
            it.getOutputStream().write("0123456789".toByteArray())
            it.getInputStream().readNBytes(10)
        }
        waitFor("the speed line") { shown()!!.extras.getCharSequence("android.text").toString() == "10B/s↑  10B/s↓" }
        val stop = shown()!!.actions.single()
        assertEquals("Stop", stop.title)

        // Sending the action's PendingIntent broadcasts the STOP command, which must stop
        // VpnService and move the session to STOPPED.
        stop.actionIntent.send()
        waitFor("the VPN and its session to stop") { vpn.isStopped && VpnState.snapshot.state == "STOPPED" }
        // The service must also have left the foreground, which takes its notification away.
        waitFor("the notification to go") { shadowOf(vpn).isForegroundStopped }
    }

    @Test
    fun theSameStateIsNotPostedAgain() {
        val vpn = Robolectric.buildService(VpnService::class.java).create().get()
        val module = ForegroundNotificationController(vpn)
        val manager = app.getSystemService(NotificationManager::class.java)
        module.updateNotification(NotificationState("a", "1B/s↑  0B/s↓", "Stop"), false)
        val posted = shadowOf(manager).getNotification(1)
        // An equal NotificationState leaves the posted notification as the same object; a changed
        // speed text posts a new one.
        module.updateNotification(NotificationState("a", "1B/s↑  0B/s↓", "Stop"), false)
        assertSame(posted, shadowOf(manager).getNotification(1))
        module.updateNotification(NotificationState("a", "2B/s↑  0B/s↓", "Stop"), false)
        assertNotSame(posted, shadowOf(manager).getNotification(1))
    }

    @Test
    fun speedTextRules() {
        assertEquals("512B", Formats.formatBytes(512))
        // 512 stays in whole bytes, while 1536 / 1024 = 1.5 is shown with one decimal as 1.5KB.
        assertEquals("1.5KB", Formats.formatBytes(1536))
        assertEquals("1.0MB", Formats.formatBytes(1024L * 1024))
        assertEquals("1.5KB/s↑  0B/s↓", TrafficKt.getSpeedText(Traffic(1536, 0)))
        Core.init("/nonexistent", "1.0")
        // With Core initialised on a path that doesn't exist, the traffic text is empty, and
        // exactly one line is logged under the Clash tag.
        assertEquals("", TrafficKt.getSpeedTrafficText(Core, false))
        assertEquals(1, ShadowLog.getLogsForTag("Clash").size)
    }
}
