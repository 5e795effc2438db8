package com.mivario.clash

import android.content.Intent
import android.service.quicksettings.Tile
import app.clash.plugin.PluginHost
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import app.service.ServiceStore
import app.service.vpn.VpnState
import com.mivario.clash.core.Core
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.models.VpnOptions
import coroutine.MainHolder
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TileAndShortcutsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var remote: RemoteService

    @Before
    fun setUp() {
        freshRemoteProcess()
        remote = startServices()
        Core.init(app.filesDir.path, "1.0")
        ServiceStore(app).write(VpnOptions(ipv4Address = "172.19.0.1/30"))
    }

    /** The system starts the activity that the tile or shortcut asked for. */
    private fun launch(intent: Intent) = Robolectric.buildActivity(TempActivity::class.java, intent).create().get()

    @Test
    fun aTileClickTogglesTheVpnAndTheTileFollows() {
        val tile = Robolectric.buildService(TileService::class.java).create().get()
        tile.onStartListening()
        waitFor("the tile to show the stopped session") { tile.qsTile.state == Tile.STATE_INACTIVE }
        tile.onClick()
        val toggle = shadowOf(app).nextStartedActivity
        assertEquals("com.mivario.clash.action.TOGGLE", toggle.action)
        assertTrue(launch(toggle).isFinishing)
        waitFor("the VPN to start") { VpnState.snapshot.state == "RUNNING" }
        waitFor("the tile to show it") { tile.qsTile.state == Tile.STATE_ACTIVE }
        assertEquals("Running", tile.qsTile.label)

        tile.onClick()
        launch(shadowOf(app).nextStartedActivity)
        waitFor("the VPN to stop") { VpnState.snapshot.state == "STOPPED" }
        waitFor("the tile to show it") { tile.qsTile.state == Tile.STATE_INACTIVE }
        tile.onStopListening()
    }

    @Test
    fun shortcutsStartAndStopAndOtherActionsDoNothing() {
        launch(Intent("com.mivario.clash.action.START"))
        waitFor("the VPN to start") { VpnState.snapshot.state == "RUNNING" }
        launch(Intent("com.mivario.clash.action.STOP"))
        waitFor("the VPN to stop") { VpnState.snapshot.state == "STOPPED" }
        val other = launch(Intent("com.mivario.clash.action.UNKNOWN"))
        assertTrue(other.isFinishing)
        waitFor("nothing to happen") { true }
        assertEquals("STOPPED", VpnState.snapshot.state)
    }

    @Test
    fun serviceEventsRefreshTheSessionView() {
        val start = launch(Intent("com.mivario.clash.action.START"))
        // The start's own refresh of the view ends first, so that it reads no session after the destroy.
        waitFor("the VPN to start") { start.scope.coroutineContext.job.children.none() }
        assertEquals("RUNNING", VpnState.snapshot.state)
        SessionTracker.clearStale()
        app.sendBroadcast(Intent("com.mivario.clash.intent.action.SERVICE_CREATED").setPackage(app.packageName))
        waitFor("the view to show the running session") { SessionTracker.elapsed == VpnState.snapshot.startedAt }
        BroadcastReceiver().onReceive(app, Intent("com.mivario.clash.intent.action.OTHER"))
        waitFor("other work to settle") { true }
        assertEquals(VpnState.snapshot.startedAt, SessionTracker.elapsed)
        remote.onDestroy()
        assertEquals("com.mivario.clash.intent.action.SERVICE_DESTROYED", shadowOf(app).broadcastIntents.last().action)
        waitFor("the view to drop it") { SessionTracker.elapsed == 0L }
    }

    @Test
    fun mainActivityOpensUnderTheHostAndEndsTheAppsWorkOnDestroy() {
        PluginHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertSame(activity.get(), MainHolder.current)
        activity.destroy()
        assertNull(MainHolder.current)
        waitFor("the app's work to end") { VpnServiceController.engine == null }
    }
}
