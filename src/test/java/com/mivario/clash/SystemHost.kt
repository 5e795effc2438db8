package com.mivario.clash

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import app.clash.bridge.BridgeCall
import app.clash.plugin.PluginHost
import app.clash.reply.ReplyHandle
import app.pipeline.VpnServiceController
import app.service.vpn.VpnState
import com.mivario.clash.core.Core
import com.mivario.clash.service.RemoteService
import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.SessionSnapshot
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The host's part, shared by the tests: what the system and the machine do around the app.

/**
 * Runs the main looper, its clock going with real time, until [done] holds (work on other threads
 * posts back to it), or fails after about 20 s.
 */
fun waitFor(what: String, done: () -> Boolean) {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Runs [block] off the main thread while the main looper keeps running, as on a device, and returns its result. */
fun <T> awaitOnMain(block: suspend () -> T): T {
    val call = CoroutineScope(Dispatchers.Default).async { block() }
    waitFor("the call to finish") { call.isCompleted }
    return runBlocking { call.await() }
}

/** A fresh :remote process: no session, no TUN, the core's listener closed and its config.yaml at a free port (returned). */
fun freshRemoteProcess(): Int {
    VpnState.snapshot = SessionSnapshot.stopped()
    VpnState.tunnel = null
    Core.stopTun()
    Core.invokeAction("{\"id\":\"host\",\"method\":\"stopListener\"}") {}
    val port = ServerSocket(0).use { it.localPort }
    File(RuntimeEnvironment.getApplication().filesDir, "config.yaml").writeText("mixed-port: $port\n")
    return port
}

/** The system's part of binding: bindService to [service] hands back [binder]. */
fun bindable(service: Class<*>, binder: IBinder) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service), ComponentName(app, service), binder)
}

/** The system creates VpnService and a RemoteService, both bindable; StartAction binds anew. */
fun startServices(): RemoteService {
    val vpn = Robolectric.buildService(VpnService::class.java).create().get()
    bindable(VpnService::class.java, vpn.onBind(Intent())!!)
    val remote = Robolectric.buildService(RemoteService::class.java).create().get()
    bindable(RemoteService::class.java, remote.onBind(Intent()))
    VpnServiceController.reset()
    return remote
}

/** A method call from the Flutter side through the plugin; its reply, or the error's "code: message". */
fun PluginHost.call(method: String, arguments: Any? = null): Any? {
    var answer: Any? = null
    var answered = false
    onMethodCall(BridgeCall(method, arguments), object : ReplyHandle {
        override fun success(result: Any?) {
            answer = result
            answered = true
        }

        override fun error(code: String, message: String?, details: Any?) {
            answer = "$code: $message"
            answered = true
        }
    })
    waitFor(method) { answered }
    return answer
}
