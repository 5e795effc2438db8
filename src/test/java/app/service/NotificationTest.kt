package app.service

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import app.clash.bridge.BridgeCall
import app.clash.plugin.PluginHost
import app.clash.reply.ReplyHandle
import app.core.Formats
import app.pipeline.VpnServiceController
import app.service.vpn.VpnState
import com.mivario.clash.core.Core
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.Traffic
import com.mivario.clash.service.models.TrafficKt
import com.mivario.clash.waitFor
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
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

    private fun call(plugin: PluginHost, method: String, arguments: Any?) {
        var answered = false
        plugin.onMethodCall(BridgeCall(method, arguments), object : ReplyHandle {
            override fun success(result: Any?) {
                answered = true
            }

            override fun error(code: String, message: String?, details: Any?) = throw AssertionError(message)
        })
        waitFor(method) { answered }
    }

    @Test
    fun aRunningSessionShowsTheAppsTextsAndTheSpeedAndItsStopActionStopsTheVpn() {
        VpnState.snapshot = SessionSnapshot.stopped()
        Core.invokeAction("{\"id\":\"host\",\"method\":\"stopListener\"}") {}
        val vpn = Robolectric.buildService(VpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, VpnService::class.java), ComponentName(app, VpnService::class.java), vpn.onBind(Intent()))
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, RemoteService::class.java), ComponentName(app, RemoteService::class.java), remote.onBind(Intent()))
        VpnServiceController.reset()
        val port = ServerSocket(0).use { it.localPort }
        File(app.filesDir, "config.yaml").writeText("mixed-port: $port\n")
        val plugin = PluginHost()
        call(plugin, "initService", mapOf("name" to app.filesDir.path, "value" to "1.0"))
        call(plugin, "startVpn", mapOf("options" to mapOf("ipv4Address" to "172.19.0.1/30")))
        call(plugin, "updateNotification", mapOf("title" to "Clash profile", "stopText" to "Stop", "onlyStatisticsProxy" to false, "contentText" to ""))

        // The first notification puts the service in the foreground; later ones are posted under id 1.
        val shown = { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1) }
        waitFor("the app's title") { shown()?.extras?.getString("android.title") == "Clash profile" }
        Socket(InetAddress.getLoopbackAddress(), port).use {
            it.getOutputStream().write("0123456789".toByteArray())
            it.getInputStream().readNBytes(10)
        }
        waitFor("the speed line") { shown()!!.extras.getCharSequence("android.text").toString() == "10B/s↑  10B/s↓" }
        val stop = shown()!!.actions.single()
        assertEquals("Stop", stop.title)

        stop.actionIntent.send()
        waitFor("the VPN and its session to stop") { vpn.isStopped && VpnState.snapshot.state == "STOPPED" }
        waitFor("the notification to go") { shadowOf(vpn).isForegroundStopped }
    }

    @Test
    fun theSameStateIsNotPostedAgain() {
        val vpn = Robolectric.buildService(VpnService::class.java).create().get()
        val module = ForegroundNotificationController(vpn)
        val manager = app.getSystemService(NotificationManager::class.java)
        module.updateNotification(NotificationState("a", "1B/s↑  0B/s↓", "Stop"), false)
        val posted = shadowOf(manager).getNotification(1)
        module.updateNotification(NotificationState("a", "1B/s↑  0B/s↓", "Stop"), false)
        assertSame(posted, shadowOf(manager).getNotification(1))
        module.updateNotification(NotificationState("a", "2B/s↑  0B/s↓", "Stop"), false)
        assertNotSame(posted, shadowOf(manager).getNotification(1))
    }

    @Test
    fun speedTextRules() {
        assertEquals("512B", Formats.formatBytes(512))
        assertEquals("1.5KB", Formats.formatBytes(1536))
        assertEquals("1.0MB", Formats.formatBytes(1024L * 1024))
        assertEquals("1.5KB/s↑  0B/s↓", TrafficKt.getSpeedText(Traffic(1536, 0)))
        Core.init("/nonexistent", "1.0")
        assertEquals("", TrafficKt.getSpeedTrafficText(Core, false))
        assertEquals(1, ShadowLog.getLogsForTag("Clash").size)
    }
}
