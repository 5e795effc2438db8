package com.mivario.clash.service

import android.content.ComponentName
import android.content.pm.ServiceInfo
import app.service.ForegroundNotificationController
import app.service.PowerModule
import app.service.ScreenModule
import app.service.ServiceStopController
import app.service.vpn.ServiceShutdownTask
import com.mivario.clash.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonServiceTest {
    @Test
    fun startInstallsTheModulesAndShutdownRemovesThemOnce() {
        val service = Robolectric.buildService(CommonService::class.java).create().startCommand(0, 1).get()
        waitFor("the modules to be installed") { !service.isStopped }
        assertEquals(listOf(ScreenModule::class, ServiceStopController::class, ForegroundNotificationController::class, PowerModule::class), service.modules.map { it::class })
        // In the foreground from Android 14 on only with a declared type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.packageManager.getServiceInfo(ComponentName(service, CommonService::class.java), 0).foregroundServiceType)

        assertTrue(runBlocking { ServiceShutdownTask(service).run() }.success)
        assertTrue(service.isStopped)
        assertTrue(service.modules.isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(runBlocking { ServiceShutdownTask(service).run() }.success)
    }
}
