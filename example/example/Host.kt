/*
 * Reads a command file line by line and, for each line, drives one part of the app under
 * Robolectric, printing the command and then its result. The services, plugin, tile and main
 * activity are created lazily and mostly kept across lines, so earlier commands set up state that
 * later ones read. For example, net-up must name a network before net-losing or net-lost can find
 * it, and remote-process start must run before presence. Work that other threads post back only
 * runs while settle or waitFor idles the main looper, so most commands call one of them before
 * reading state. Any exception a command throws becomes a "refused" line, and the loop goes on.
 */
package example

import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.AppCompanion
import android.content.Intent
import android.os.Looper
import app.service.vpn.ServiceShutdownTask
import app.service.vpn.VpnState
import com.google.gson.Gson
import com.mivario.clash.core.Core
import com.mivario.clash.service.CommonService
import com.mivario.clash.service.VpnService
import com.mivario.clash.service.models.VpnOptions
import device.ShadowTunBuilder
import device.ShadowTunService
import kotlinx.coroutines.runBlocking
import android.content.ComponentName
import app.clash.core.ContinuationCallback
import app.service.CallbackInterface
import app.service.ServiceHandleStub
import com.mivario.clash.service.RemoteService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import java.net.InetAddress
import java.net.Socket
import app.clash.bridge.BridgeCall
import app.clash.plugin.PluginHost
import app.clash.reply.ReplyHandle
import app.core.SessionRecordCodec
import app.session.SessionRecord
import app.core.RecoveryCounter
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import java.net.ServerSocket
import java.io.File

/**
 * The host's part for the README's start command: Robolectric plays the Android system, and this
 * class plays what the host does, one command a line from the file named by -Dexample.commands.
 * `$FILES` in a line stands for the app's files folder.
 */
@RunWith(RobolectricTestRunner::class)
class Host {
    /**
     * The documents provider authority from which the roots, children, document, open and delete
     * commands build their URIs.
     */
    private val authority = "com.mivario.clash.files"
    /**
     * Created once, on first use; vpn-revoke, the notification commands and vpnState all act on
     * this same instance.
     */
    private val vpn by lazy { Robolectric.buildService(VpnService::class.java).create().get() }
    /**
     * Reading this binder, or reading remote, which reads it first, registers VpnService with
     * Robolectric so a later bindService from app code receives this binder.
     */
    private val vpnBinder by lazy {
        (vpn.onBind(Intent()) as VpnService.LocalBinder).also {
            // The host's part of binding: bindService to VpnService hands back its binder.
            val app = RuntimeEnvironment.getApplication()
            // Robolectric answers any bindService whose intent matches this component with the
            // given binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, VpnService::class.java), ComponentName(app, VpnService::class.java), it)
        }
    }
    /**
     * Null until remote is first read, and set back to null by remote-process-death so the next
     * read builds a fresh RemoteService.
     */
    private var remoteInstance: RemoteService? = null

    /** RemoteService as the system creates it (again after its process died), its binder handed to bindService. */
    private val remote: RemoteService
        get() = remoteInstance ?: vpnBinder.let {
            Robolectric.buildService(RemoteService::class.java).create().get().also {
                remoteInstance = it
                val app = RuntimeEnvironment.getApplication()
                // Registered again on each rebuild, so a bindService after remote-process-death
                // reaches the new instance's binder, not the old one's.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    Intent(app, RemoteService::class.java), ComponentName(app, RemoteService::class.java), it.onBind(Intent()),
                )
            }
        }
    /**
     * Reads remote first so RemoteService exists and is bindable before PluginHost is constructed;
     * PluginHost's init then sets VpnServiceController.engine.
     */
    private val plugin by lazy { remote.let { PluginHost() } }
    /**
     * A real OS process; presence and remote-process with any word but start read it through !!,
     * so they are refused until remote-process start has run.
     */
    private var remoteProcess: Process? = null
    /**
     * Networks by the id given to net-up, kept so net-losing and net-lost hand the callbacks the
     * same Network object; an unknown id fails at the !! and the command is refused.
     */
    private val networks = HashMap<Int, android.net.Network>()
    /**
     * Synchronized so the stream's callback can append while a command's result string reads the
     * list.
     */
    private val streamEvents = java.util.Collections.synchronizedList(ArrayList<Any>())
    /**
     * Reads handle first so RemoteService exists and has been bound before the tile service is
     * created.
     */
    private val tile by lazy { handle.let { Robolectric.buildService(com.mivario.clash.TileService::class.java).create().get() } }
    /**
     * Set by main-open; main-destroy is refused if main-open has not run.
     */
    private var main: org.robolectric.android.controller.ActivityController<com.mivario.clash.MainActivity>? = null
    /**
     * Not cached: each read goes through remote.onBind, so after remote-process-death it talks to
     * the rebuilt RemoteService.
     */
    private val handle get() = ServiceHandleStub.asInterface(remote.onBind(Intent()))
    /**
     * Holds a loopback port open between occupy-port and free-port; free-port without occupy-port
     * does nothing.
     */
    private var occupied: ServerSocket? = null
    private val common by lazy { Robolectric.buildService(CommonService::class.java).create().get() }

    /**
     * Run as a JUnit test so RobolectricTestRunner sets up the application before run starts; main
     * below starts it this way.
     */
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val files = app.filesDir.absolutePath
        // A missing example.commands property makes File throw before any command runs, failing
        // the test.
        for (raw in File(System.getProperty("example.commands")).readLines()) {
            // $FILES is replaced before trimming, so a command can name any path under the app's
            // files folder.
            val line = raw.replace("\$FILES", files).trim()
            // Blank lines and lines starting with # print nothing, not even the echoed command.
            if (line.isEmpty() || line.startsWith("#")) continue
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            println("> $line")
            // Every command yields a string; any Exception becomes "refused: Type: message", and
            // the loop continues with the next line.
            val result = try {
                when (word) {
                    "start" -> "application ${app.javaClass.name}, AppCompanion.application set: ${AppCompanion.application === app}"
                    "write" -> File(files, rest.substringBefore(' ')).run {
                        parentFile?.mkdirs()
                        writeText(rest.substringAfter(' ', ""))
                        "wrote $absolutePath"
                    }
                    "roots" -> rows(DocumentsContract.buildRootsUri(authority))
                    "children" -> rows(DocumentsContract.buildChildDocumentsUri(authority, rest))
                    "document" -> rows(DocumentsContract.buildDocumentUri(authority, rest))
                    "open" -> app.contentResolver.openInputStream(DocumentsContract.buildDocumentUri(authority, rest))!!
                        .use { String(it.readBytes()) }
                    "delete" -> DocumentsContract.deleteDocument(app.contentResolver, DocumentsContract.buildDocumentUri(authority, rest)).toString()
                    "vpn-start" -> runBlocking { vpnBinder.start(Gson().fromJson(rest, VpnOptions::class.java)) }.toString() +
                        "\nTUN addresses=${ShadowTunBuilder.addresses} routes=${ShadowTunBuilder.routes}\n" + vpnState()
                    "vpn-stop" -> runBlocking { vpnBinder.stop() }.toString() + "\n" + vpnState()
                    "vpn-revoke" -> {
                        // waitFor then idles the main looper until isRunning turns false or its
                        // limit passes; the state is printed either way.
                        vpn.onRevoke()
                        waitFor { !vpnBinder.isRunning() }
                        vpnState()
                    }
                    "common-start" -> {
                        // No flags and start id 1, as for a first start.
                        common.onStartCommand(Intent(), 0, 1)
                        waitFor { !common.isStopped }
                        "CommonService modules=${common.modules.map { it.javaClass.simpleName }}"
                    }
                    "common-stop" -> runBlocking { ServiceShutdownTask(common).run() }.toString() +
                        "\nCommonService stopped=${common.isStopped} modules=${common.modules.map { it.javaClass.simpleName }}"
                    "call" -> methodCall(rest.substringBefore(' '), rest.substringAfter(' ', "").takeIf { it.isNotEmpty() }?.let { Gson().fromJson(it, Any::class.java) })
                    "remote-process" -> if (rest == "start") {
                        // exec -a sets the sleeping process's argv[0] to the app's :remote process
                        // name; it lives for up to 600 s unless stopped.
                        remoteProcess = ProcessBuilder("bash", "-c", "exec -a ${app.packageName}:remote sleep 600").start()
                        // Gives the exec 200 ms to take place before the next command runs.
                        Thread.sleep(200)
                        "process ${app.packageName}:remote runs as pid ${remoteProcess!!.pid()}"
                    } else {
                        // waitFor blocks until the killed process has exited, so the printed pid
                        // is no longer running.
                        remoteProcess!!.destroyForcibly().waitFor()
                        "process ${remoteProcess!!.pid()} is gone"
                    }
                    "presence" -> File(files, "remote_session_presence.txt").run {
                        // The record holds the fake remote process's pid, the current session's id
                        // and start time, and rest as its third field.
                        val session = VpnState.snapshot
                        writeText(SessionRecordCodec.encode(SessionRecord(remoteProcess!!.pid().toInt(), session.sessionId, rest, session.startedAt)))
                        "presence file: " + readText()
                    }
                    "presence?" -> "presence file " + if (File(files, "remote_session_presence.txt").exists()) "kept" else "deleted"
                    "client-send" -> Socket(InetAddress.getLoopbackAddress(), com.mivario.clash.core.Core.port).use {
                        it.getOutputStream().write(rest.toByteArray())
                        "a client sent ${rest.length} bytes through the core and got back " + it.getInputStream().readNBytes(rest.length).size
                    }
                    "tile-listen" -> {
                        tile.onStartListening()
                        // Gives the tile's state time to post back before it is read.
                        settle()
                        tileState()
                    }
                    "tile-click" -> {
                        tile.onClick()
                        // The intent the tile started is taken off Robolectric's queue and run as
                        // TempActivity, since Robolectric does not launch it by itself.
                        val intent = shadowOf(app).nextStartedActivity
                        val activity = Robolectric.buildActivity(com.mivario.clash.TempActivity::class.java, intent).create().get()
                        settle()
                        "started ${intent.action}, finished=${activity.isFinishing}; session ${VpnState.snapshot.state}; " + tileState()
                    }
                    "shortcut" -> {
                        // Binds RemoteService first, since handle reads remote, so the activity's
                        // work can reach it.
                        handle.asBinder()
                        val activity = Robolectric.buildActivity(com.mivario.clash.TempActivity::class.java, Intent(rest)).create().get()
                        settle()
                        "finished=${activity.isFinishing}; session ${VpnState.snapshot.state}"
                    }
                    "broadcast" -> {
                        // setPackage limits the broadcast to this app's receivers.
                        app.sendBroadcast(Intent(rest).setPackage(app.packageName))
                        settle()
                        "session view: state ${SessionTracker.stateRef.get()} elapsed ${SessionTracker.elapsed}"
                    }
                    "main-open" -> {
                        // Reading handler only forces PluginHost, and with it RemoteService, into
                        // being before MainActivity is set up.
                        plugin.handler
                        // setup takes the activity through create, start and resume.
                        main = Robolectric.buildActivity(com.mivario.clash.MainActivity::class.java).setup()
                        "MainActivity open, MainHolder.current set: ${coroutine.MainHolder.current === main!!.get()}"
                    }
                    "main-destroy" -> {
                        main!!.destroy()
                        // Waits until the activity's destruction has cleared
                        // VpnServiceController.engine, the scope PluginHost set.
                        waitFor { VpnServiceController.engine == null }
                        "MainHolder.current=${coroutine.MainHolder.current}, plugin work ended: ${VpnServiceController.engine == null}"
                    }
                    "net-up" -> rest.split(' ').let { words ->
                        val manager = app.getSystemService(android.net.ConnectivityManager::class.java)
                        // The id is the first word; reusing an id replaces the stored Network.
                        val network = org.robolectric.shadows.ShadowNetwork.newInstance(words[0].toInt()).also { networks[words[0].toInt()] = it }
                        val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
                        // Any transport word but wifi gives cellular.
                        shadowOf(capabilities).addTransportType(
                            if (words[1] == "wifi") android.net.NetworkCapabilities.TRANSPORT_WIFI else android.net.NetworkCapabilities.TRANSPORT_CELLULAR,
                        )
                        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        // NOT_VPN together with INTERNET marks this as an ordinary
                        // internet-capable network rather than a VPN.
                        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        shadowOf(manager).setNetworkCapabilities(network, capabilities)
                        val links = android.net.LinkProperties().apply {
                            addLinkAddress(android.net.LinkAddress(words[2]))
                            words.drop(3).forEach { addDnsServer(InetAddress.getByName(it)) }
                        }
                        // Each registered callback gets available, then capabilities, then link
                        // properties, in this order.
                        shadowOf(manager).networkCallbacks.forEach {
                            it.onAvailable(network)
                            it.onCapabilitiesChanged(network, capabilities)
                            it.onLinkPropertiesChanged(network, links)
                        }
                        settle()
                        "network ${words[0]} (${words[1]}) up; core DNS ${com.mivario.clash.core.Core.dnsServers}; stream sent $streamEvents"
                    }
                    "net-losing" -> rest.split(' ').let { words ->
                        val manager = app.getSystemService(android.net.ConnectivityManager::class.java)
                        // words[1] is the maxMsToLive that onLosing passes on.
                        shadowOf(manager).networkCallbacks.forEach { it.onLosing(networks[words[0].toInt()]!!, words[1].toInt()) }
                        settle()
                        "network ${words[0]} losing; core DNS ${com.mivario.clash.core.Core.dnsServers}"
                    }
                    "net-lost" -> {
                        val manager = app.getSystemService(android.net.ConnectivityManager::class.java)
                        // The id must have come from an earlier net-up, or the !! refuses the
                        // command.
                        shadowOf(manager).networkCallbacks.forEach { it.onLost(networks[rest.toInt()]!!) }
                        settle()
                        "network $rest lost; core DNS ${com.mivario.clash.core.Core.dnsServers}; stream sent $streamEvents"
                    }
                    "core-dns?" -> "core DNS ${com.mivario.clash.core.Core.dnsServers}"
                    "stream-listen" -> {
                        // Every event the stream emits is appended to streamEvents, which net-up
                        // and net-lost also print.
                        plugin.connectivity.start { streamEvents += it }
                        settle()
                        "stream sent $streamEvents"
                    }
                    "stream-cancel" -> {
                        // The result counts the network callbacks still registered after
                        // cancelling.
                        plugin.connectivity.onCancel()
                        "stream cancelled; callbacks registered ${shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).networkCallbacks.size}"
                    }
                    "usage-access" -> {
                        // on allows usage stats access; any other word sets it to ignored.
                        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(
                            android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.packageName,
                            if (rest == "on") android.app.AppOpsManager.MODE_ALLOWED else android.app.AppOpsManager.MODE_IGNORED,
                        )
                        "usage access $rest"
                    }
                    "install" -> {
                        // The package gets a bare PackageInfo whose only set fields are its
                        // package names.
                        shadowOf(app.packageManager).installPackage(
                            android.content.pm.PackageInfo().apply {
                                packageName = rest
                                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = rest }
                            },
                        )
                        "installed $rest"
                    }
                    "foreground" -> {
                        // Records an ACTIVITY_RESUMED event for the package at the current time,
                        // so usage stats queries see it as the app in front.
                        shadowOf(app.getSystemService(android.app.usage.UsageStatsManager::class.java))
                            .addEvent(rest, System.currentTimeMillis(), android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED)
                        settle()
                        "$rest in front; " + smartPause()
                    }
                    "screen" -> {
                        // on makes the screen interactive; any other word makes it
                        // non-interactive.
                        shadowOf(app.getSystemService(android.os.PowerManager::class.java)).setIsInteractive(rest == "on")
                        settle()
                        "screen $rest; " + smartPause()
                    }
                    "advance" -> {
                        // Moves the main looper's clock forward by rest seconds and runs what
                        // falls due; for example, "advance 60" runs tasks posted up to a minute
                        // ahead.
                        shadowOf(Looper.getMainLooper()).idleFor(rest.toLong(), java.util.concurrent.TimeUnit.SECONDS)
                        settle()
                        "$rest s later; " + smartPause()
                    }
                    "smart-pause?" -> smartPause()
                    "alarms?" -> "scheduled alarms " + shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.size
                    "remote-process-death" -> {
                        // The :remote process dies: its services, session state and core go with it.
                        remoteInstance = null
                        // Draining the started-service queue drops requests made before the death,
                        // so system-start and later peeks see only new ones.
                        generateSequence { shadowOf(app).nextStartedService }.count()
                        // The session snapshot, tunnel, tun and core listener are cleared, since
                        // they lived in the dead process.
                        VpnState.snapshot = com.mivario.clash.service.models.SessionSnapshot.stopped()
                        VpnState.tunnel = null
                        com.mivario.clash.core.Core.stopTun()
                        com.mivario.clash.core.Core.invokeAction("{\"id\":\"host\",\"method\":\"stopListener\"}") {}
                        "the :remote process died; session ${VpnState.snapshot.state}"
                    }
                    "alarm-fire" -> {
                        // A null prepare result makes VpnService.prepare report that consent has
                        // already been given.
                        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
                        // Old start requests are drained so the peek below shows only what the
                        // recovery broadcast asked for.
                        generateSequence { shadowOf(app).nextStartedService }.count()
                        app.sendBroadcast(Intent(app, com.mivario.clash.service.VpnRecoveryReceiver::class.java).setAction(VpnService.RECOVER_ACTION))
                        settle()
                        "alarm fired; recovery counter ${RecoveryCounter.count}; the app asked to start " +
                            (shadowOf(app).peekNextStartedService()?.let { "${it.component?.shortClassName} ${it.action}" } ?: "nothing")
                    }
                    "system-start" -> {
                        // Plays the system answering startService: each queued request is taken
                        // off once; a VpnService request builds a fresh service with that intent
                        // and delivers onStartCommand, a RemoteService request only makes sure
                        // remote exists, and other requests are dropped.
                        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
                        for (intent in started) {
                            when (intent.component?.className) {
                                VpnService::class.java.name -> Robolectric.buildService(VpnService::class.java, intent).create().startCommand(0, 1)
                                RemoteService::class.java.name -> remote
                            }
                        }
                        settle()
                        "started ${started.map { it.component?.shortClassName }}; session ${VpnState.snapshot.state}, options ${VpnState.options}"
                    }
                    "wait" -> {
                        // settle lets 1.5 s of looper time and real time pass.
                        settle()
                        "1.5 s passed"
                    }
                    "notification?" -> notification()?.let {
                        "notification \"${it.extras.getString("android.title")}\" \"${it.extras.getCharSequence("android.text")}\" " +
                            "action ${it.actions?.map { action -> action.title }}; foreground=${!shadowOf(vpn).isForegroundStopped}"
                    } ?: "no notification"
                    "notification-stop" -> {
                        // Sends the PendingIntent of the notification's only action; single throws
                        // when there are no actions or several, and the command is refused.
                        notification()!!.actions.single().actionIntent.send()
                        waitFor { vpn.isStopped && VpnState.snapshot.state == "STOPPED" }
                        "tapped Stop: VPN stopped=${vpn.isStopped}, session ${VpnState.snapshot.state}, foreground=${!shadowOf(vpn).isForegroundStopped}"
                    }
                    "remote-init" -> rest.split(' ').let { handle.init(it[0], it[1]) }
                    "remote-start" -> reply { handle.start(rest, 0L, it) } + "\n" + handle.snapshot()
                    "remote-update" -> reply { handle.update(rest, 0L, it) } + "\nTUN routes=${ShadowTunBuilder.routes}\n" + handle.snapshot()
                    "remote-stop" -> reply { handle.stop(it) } + "\n" + handle.snapshot()
                    "remote-snapshot" -> handle.snapshot()
                    "remote-destroy" -> {
                        remote.onDestroy()
                        // The result waits for the session to read STOPPED, then lists every
                        // broadcast the app has sent so far.
                        waitFor { VpnState.snapshot.state == "STOPPED" }
                        handle.snapshot() + "\nbroadcasts=" + shadowOf(app).broadcastIntents.map { it.action }
                    }
                    "occupy-port" -> {
                        // A backlog of 50 on loopback, so app code that binds this port there
                        // finds it taken.
                        occupied = ServerSocket(rest.toInt(), 50, InetAddress.getLoopbackAddress())
                        "port $rest taken by another program"
                    }
                    "free-port" -> {
                        occupied?.close()
                        "port freed"
                    }
                    "package" -> rest.split(' ').let {
                        // getPackagesForUid for this uid then answers with the one package given.
                        shadowOf(app.packageManager).setPackagesForUid(it[0].toInt(), it[1])
                        "uid ${it[0]} is ${it[1]}"
                    }
                    "core-protect" -> {
                        // Calls protect on the tun interface the core holds; while no tun is up,
                        // the !! refuses the command.
                        Core.tunInterface!!.protect(rest.toInt())
                        "protected sockets ${ShadowTunService.protectedSockets}"
                    }
                    "core-owner" -> rest.split(' ').let {
                        "owner \"" + Core.tunInterface!!.resolverProcess(it[0].toInt(), it[1], it[2], it[3].toInt()) + "\""
                    }
                    else -> "unknown command"
                }
            } catch (e: Exception) {
                "refused: ${e.javaClass.simpleName}: ${e.message}"
            }
            // The result goes right after its echoed command, so the output reads as pairs.
            println(result)
        }
    }

    /** A method call from the Flutter side through the app's plugin, and its reply. */
    private fun methodCall(method: String, arguments: Any?): String {
        // Written by the reply and read here after waitFor; onMethodCall only launches work on the
        // plugin's main scope, so the reply comes while waitFor idles the main looper.
        var answer: String? = null
        plugin.onMethodCall(BridgeCall(method, arguments), object : ReplyHandle {
            override fun success(result: Any?) {
                answer = "reply: $result"
            }

            override fun error(code: String, message: String?, details: Any?) {
                answer = "error: $code $message"
            }
        })
        waitFor { answer != null }
        // If no reply arrives before waitFor's limit, the result is "no reply".
        return answer ?: "no reply"
    }

    /** An operation's reply, as the main process receives it through its callback. */
    private fun reply(call: (CallbackInterface) -> Unit): String {
        handle.asBinder() // RemoteService is created on the main thread, as the system does
        // The call runs on Default and suspends until ContinuationCallback sees the last chunk,
        // while waitFor keeps the main looper turning for work RemoteService posts.
        val answer = CoroutineScope(Dispatchers.Default).async { suspendCancellableCoroutine<Any?> { call(ContinuationCallback(it)) } }
        waitFor { answer.isCompleted }
        // await does not wait once isCompleted is true; after a timed-out waitFor it blocks until
        // the reply comes.
        return runBlocking { answer.await() }.toString()
    }

    /** The session and the last smart pause decision that acted. */
    private fun smartPause() = "session ${VpnState.snapshot.state}; last acting decision " +
        (remote.smartPauseDiagnostics.lastOrNull { it.action != app.service.SmartPauseAction.NO_ACTION }
            ?.let { "${it.reason}: ${it.networkState} -> ${it.desiredState}, ${it.action}" } ?: "none")

    /** The foreground notification as the system shows it (id 1). */
    private fun notification() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)).getNotification(1)

    /**
     * Reads the tile's active state and label as the quick settings panel would show them.
     */
    private fun tileState() = "tile " + (if (tile.qsTile.state == android.service.quicksettings.Tile.STATE_ACTIVE) "active" else "inactive") + " \"${tile.qsTile.label}\""

    /**
     * core tun is true whenever the core holds a tun file descriptor.
     */
    private fun vpnState() = "VPN running=${vpnBinder.isRunning()} core tun=${Core.tunFd != null} " +
        "modules=${vpn.modules.map { it.javaClass.simpleName }}"

    /** Runs the main looper (where work of other threads posts back) until [done] holds. */
    /** Lets 1.5 s of the app's work happen, the main looper running. */
    private fun settle() = repeat(150) {
        // 150 rounds of 10 ms of looper time plus 10 ms of real sleep, so background threads also
        // get about 1.5 s to post back.
        shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }

    private fun waitFor(done: () -> Boolean) {
        // At most 2000 rounds, about 20 s of sleep; when the limit passes it returns silently, so
        // callers print whatever state there is.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS)
            // done is checked after each idle, so work the looper just ran counts at once.
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun rows(uri: Uri): String {
        // A null cursor fails at the !! and the command is refused.
        val cursor = RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null as Bundle?, null)!!
        return cursor.use {
            // use also closes the cursor on this early return.
            if (it.count == 0) return "no rows"
            buildList {
                while (it.moveToNext()) {
                    // Each row becomes its columns as name=value, and rows are joined by newlines;
                    // for example, a two-column row reads "document_id=a.txt,
                    // _display_name=a.txt".
                    add(it.columnNames.indices.joinToString(", ") { i -> "${it.getColumnName(i)}=${it.getString(i)}" })
                }
            }.joinToString("\n")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exits 0 only if the test passed, printing each failure's trace first; commands
            // refused inside run do not fail it.
            val result = JUnitCore.runClasses(Host::class.java)
            result.failures.forEach { println(it.trace) }
            kotlin.system.exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
