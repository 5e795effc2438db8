package com.mivario.clash.service

import android.app.AlarmManager
import android.content.ContextWrapper
import android.content.Intent
import app.core.RecoveryCounter
import app.core.VpnRecovery
import app.lifecycle.ServiceLocator
import app.service.ServiceStore
import app.service.SessionProvider
import app.service.VpnStatusStore
import app.service.WatchdogJob
import app.service.vpn.VpnState
import com.mivario.clash.bindable
import com.mivario.clash.core.Core
import com.mivario.clash.freshRemoteProcess
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import com.mivario.clash.waitFor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class WatchdogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val options = VpnOptions(ipv4Address = "172.19.0.1/30", routeAddress = listOf("10.0.0.0/8"))
    private val recover = "com.mivario.clash.service.action.WATCHDOG_RECOVER_VPN"

    @Before
    fun setUp() {
        freshRemoteProcess()
        RecoveryCounter.count = 0
        // The user granted the app its VPN: recovery is allowed.
        ShadowVpnService.setPrepareResult(null)
        Core.init(app.filesDir.path, "1.0")
    }

    private fun store() {
        ServiceStore(app).write(options)
        VpnStatusStore(app).commit(VpnStatusStore.Checkpoint(SessionSnapshot(7L, "RUNNING", 1L), options))
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("Clash").count { it.msg == text }

    private fun receive(action: String = recover) = VpnRecoveryReceiver().onReceive(app, Intent(action))

    @Test
    fun theAlarmsBroadcastBringsTheSessionBack() {
        store()
        app.sendBroadcast(Intent(app, VpnRecoveryReceiver::class.java).setAction(recover))
        waitFor("the recovery request") { logged("VPN process recovery requested reason=watchdog dispatched=true") == 1 }
        val started = shadowOf(app).nextStartedService
        assertEquals(recover, started.action)
        assertEquals(VpnService::class.java.name, started.component!!.className)

        // The system starts VpnService with that intent; VpnService asks for the session's owner.
        val vpn = Robolectric.buildService(VpnService::class.java, started).create().startCommand(0, 1).get()
        bindable(VpnService::class.java, vpn.onBind(Intent())!!)
        assertEquals(RemoteService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        waitFor("the restored session") { VpnState.snapshot.state == "RUNNING" }
        assertEquals(options, VpnState.options)
        waitFor("the watchdog alarm") { shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isNotEmpty() }
        remote.onDestroy()
    }

    @Test
    fun nothingHappensWithoutAStoredConfigurationOrWithTheVpnRunningOrForAnotherAction() {
        receive()
        store()
        VpnState.snapshot = SessionSnapshot(7L, "RUNNING", 1L)
        receive()
        VpnState.snapshot = SessionSnapshot.stopped()
        receive("com.mivario.clash.service.action.OTHER")
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(0, RecoveryCounter.count)
    }

    @Test
    fun theCounterAdvancesFromZeroToThreeWhileRecoveryIsAllowed() {
        store()
        repeat(4) { receive() }
        assertEquals(3, RecoveryCounter.count)
        RecoveryCounter.count = 0
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        receive()
        assertEquals(0, RecoveryCounter.count)
        assertEquals(5, logged("VPN process recovery requested reason=watchdog dispatched=true"))
    }

    @Test
    fun aRecoveryThatCannotStartTheServiceIsLogged() {
        store()
        val refusing = object : ContextWrapper(app) {
            override fun getApplicationContext() = this

            override fun startForegroundService(service: Intent) = throw IllegalStateException("not allowed in the background")
        }
        VpnRecovery.recoverVpn(refusing, "boot")
        assertEquals(1, logged("VPN process recovery requested reason=boot dispatched=false"))
    }

    @Test
    fun theWatchdogRecoversUntilTheSessionIsGoneThenCancelsTheAlarm() = runTest {
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        store()
        VpnState.snapshot = SessionSnapshot(7L, "RUNNING", 1L)
        remote.publishSnapshot(VpnState.snapshot)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(alarms.scheduledAlarms.isNotEmpty())
        launch {
            delay(25_000L)
            VpnState.snapshot = SessionSnapshot.stopped()
        }
        WatchdogJob(remote, 3).invoke()
        assertEquals(2, logged("VPN process recovery requested reason=watchdog dispatched=true"))
        assertTrue(alarms.scheduledAlarms.isEmpty())

        ServiceLocator.latestSnapshot = null
        WatchdogJob(remote, 0).invoke()
        assertEquals(1, ShadowLog.getLogsForTag("Clash").count { it.msg.startsWith("event session_stop_reason reason=CONFIG_CHANGE") })
        ServiceLocator.sessionProvider = SessionProvider { null }
        WatchdogJob(remote, 1).invoke()
        assertNull(ServiceLocator.sessionProvider)
        remote.retryJob = launch { delay(60_000L) }
        WatchdogJob(remote, 2).invoke()
        assertNull(remote.retryJob)
        remote.onDestroy()
    }
}
