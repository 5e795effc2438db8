/*
 * The bound service of the :remote process that owns the VPN session (VpnState): it drives
 * VpnService through VpnState.tunnel, talks to Core, and answers the main process through its
 * binder (ServiceHandle). Results go back as JSON through the caller's CallbackInterface, in
 * acknowledged chunks.
 */
package com.mivario.clash.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.core.Analytics
import app.core.NetworkClassifier
import app.core.Receivers
import app.core.UsageAccess
import app.core.SessionRecordCodec
import app.lifecycle.NetworkTracker
import app.lifecycle.ServiceLocator
import app.lifecycle.SetActiveAction
import app.lifecycle.SnapshotReason
import app.service.CallbackHolder
import app.service.CallbackInterface
import app.service.DesiredState
import app.service.NetworkState
import app.service.SmartPauseAction
import app.service.SmartPauseConfig
import app.service.SmartPauseController
import app.service.SmartPauseCoroutine
import app.service.SmartPauseDiagnosticEntry
import app.service.SmartPauseHost
import app.service.SmartResumeJob
import app.service.ChunkSink
import app.service.ResumeReason
import app.remote.DelayedRetryJob
import app.service.ScheduledRetryCoroutine
import app.service.SmartStopJob
import app.service.ServiceDestroyCoroutine
import app.service.ServiceHandleStub
import app.service.ServiceInitCoroutine
import app.service.ServiceStore
import app.service.VpnRestartJob
import app.service.VpnStatusStore
import app.service.WatchdogJob
import app.service.startCore
import app.service.startListenersDefault
import app.service.vpn.IntentHolder
import app.service.vpn.StartResultReporter
import app.service.vpn.VpnState
import app.service.vpn.VpnStopCoroutine
import app.session.SessionRecord
import app.settings.SettingsRepository
import app.settings.dataStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.mivario.clash.core.Core
import com.mivario.clash.service.models.NotificationParams
import com.mivario.clash.service.models.ServiceOperationResult
import com.mivario.clash.service.models.SessionSnapshot
import com.mivario.clash.service.models.VpnOptions
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import service.crash.ContinuationAdapter
import state.AppCompanion
import state.ServiceEvent
import util.IntentFactory
import util.ServiceUtils
import command.ServiceCommand

class RemoteService : Service(), CoroutineScope, SmartPauseHost, SmartPauseController.Listener {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /** The delay before the next transition retry, doubling up to a minute. */
    class Backoff {
        var delayMillis = 1000L
            private set

        fun advance() {
            delayMillis = minOf(delayMillis * 2, 60_000L)
        }
    }

    /** The session that should run, if any. */
    inner class SessionHolder {
        fun current(): SessionSnapshot? = VpnState.snapshot.takeIf { it.state != "STOPPED" }
    }

    @Volatile
    var isStopped = false

    /** Counts the session's transitions (start, stop, pause, resume): work begun before a newer one is stale. */
    val transitionGeneration = AtomicLong()
    val currentGeneration: AtomicLong get() = transitionGeneration
    val sessionGeneration: AtomicLong get() = transitionGeneration

    /** Counts the connections to VpnService: a disconnect of an older one is stale. */
    @Volatile
    var connectionGeneration = 0L

    /** The proxy flag the app sent last. */
    @Volatile
    var proxyFlag = false
    var retryJob: Job? = null
    val retryBackoff = Backoff()
    val retryState = HashMap<String, Any?>()
    var pendingJob: Job? = null
    private val tracker by lazy { NetworkTracker(this) }
    private val holder = SessionHolder()
    private val presenceFile by lazy { File(filesDir, "remote_session_presence.txt") }

    /** The smart pause rules in force, and what they decided last. */
    @Volatile
    var smartPauseConfig = SmartPauseConfig(false, emptyList<String>(), true, emptyList<String>())
    val smartPause by lazy { SmartPauseController(this, this, this) }
    private val smartPauseLock = Mutex()
    private var desiredState: DesiredState? = null
    val smartPauseDiagnostics = ArrayDeque<SmartPauseDiagnosticEntry>()

    private val binder = object : ServiceHandleStub() {
        override fun init(name: String, value: String): String = Gson().toJson(
            if (Core.init(name, value)) ServiceOperationResult.success() else ServiceOperationResult.failure("CORE_INIT_FAILED", "init failed"),
        )

        override fun start(options: String, runLastResult: Long, callback: CallbackInterface?) {
            launch { startSession(Gson().fromJson(options, VpnOptions::class.java), runLastResult, callback) }
        }

        override fun update(options: String, runLastResult: Long, callback: CallbackInterface) {
            val generation = sessionGeneration.get()
            launch {
                VpnRestartJob(VpnState.snapshot.sessionId, this@RemoteService, callback, Gson().fromJson(options, VpnOptions::class.java), generation).restart()
            }
        }

        override fun stop(callback: CallbackInterface?) {
            launch { stopSession(callback) }
        }

        override fun updateFlag(flag: Boolean) {
            proxyFlag = flag
        }

        /** The app's notification texts: the foreground notification follows them. */
        override fun updateNotification(params: String): Boolean {
            VpnState.notificationState.value = Gson().fromJson(params, NotificationParams::class.java)
            return true
        }

        /** Hands the app's config (DNS addresses and filters) to the core; whether it took it. */
        override fun applyConfig(config: String): Boolean {
            val request = JsonObject()
            request.addProperty("id", "native-applyConfig")
            request.addProperty("method", "applyConfig")
            request.add("data", JsonParser.parseString(config))
            val reply = CompletableFuture<String>()
            Core.invokeAction(request.toString()) { reply.complete(it) }
            return runCatching { JsonParser.parseString(reply.get(5, TimeUnit.SECONDS)).asJsonObject["data"].asBoolean }.getOrDefault(false)
        }

        override fun callService(method: String, payload: String, callback: CallbackInterface) {
            // The core may answer more than once: only its first reply goes back, in chunks.
            val upload = ContinuationAdapter(this@RemoteService, ChunkSink { _, bytes, last, ack -> callback.dispatchCallback(bytes, last, ack) }, 2)
            Core.invokeAction(payload, ContinuationAdapter(AtomicBoolean(false), upload, 1) as (String) -> Any?)
        }

        override fun getTrafficTotal(): Long = Core.uploadTotal + Core.downloadTotal

        override fun getTrafficUpload(): Long = Core.uploadTotal

        override fun isAlive(): Boolean = !isStopped

        override fun snapshot(): String = Gson().toJson(VpnState.snapshot)

        override fun restart(): String {
            restartSession("APP_RESTART")
            return Gson().toJson(VpnState.snapshot)
        }

        override fun applyNetworkRules(rules: String): Boolean {
            val config = Gson().fromJson(rules, SmartPauseConfig::class.java)
            launch { applySmartPauseRules(config, true) }
            return true
        }
    }

    /** The notification's Stop command ends the session too, not only the VPN service under it. */
    private val stopCommand = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            launch { stopSession(null) }
        }
    }

    fun networkObserver(): NetworkTracker = tracker

    fun sessionHolder(): SessionHolder = holder

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        sendBroadcast(Intent(IntentFactory.serviceEventAction(ServiceEvent.SERVICE_CREATED)).setPackage(packageName))
        Receivers.registerReceiver(this, stopCommand, IntentFilter(ServiceUtils.commandIntent(ServiceCommand.STOP).action))
        launch {
            ServiceInitCoroutine(this@RemoteService).initService()
            loadSmartPauseRules()
        }
        // A checkpoint at creation means a session should run: the process came back for it.
        if (VpnStatusStore(this).current() != null) launch { WatchdogJob(this@RemoteService, 3).invoke() }
    }

    override fun onDestroy() {
        isStopped = true
        runCatching { unregisterReceiver(stopCommand) }
        transitionGeneration.incrementAndGet()
        AppCompanion.launch {
            ServiceDestroyCoroutine(this@RemoteService).run()
            ServiceInitCoroutine(this@RemoteService).cleanupPending()
        }
        sendBroadcast(Intent(IntentFactory.serviceEventAction(ServiceEvent.SERVICE_DESTROYED)).setPackage(packageName))
        cancel()
        super.onDestroy()
    }

    /**
     * STARTING, the core's config, its listeners, the TUN through VpnService, then RUNNING; the
     * result (with startedAt) goes to [callback]. A failed step leaves a stopped snapshot with its error.
     */
    suspend fun startSession(options: VpnOptions, runLastResult: Long, callback: CallbackInterface?) {
        val generation = transitionGeneration.incrementAndGet()
        val configError = VpnState.lock.withLock {
            if (VpnState.snapshot.state == "RUNNING") {
                deliverResult(callback, ServiceOperationResult.success(VpnState.snapshot.startedAt))
                return
            }
            val startedAt = if (runLastResult > 0) runLastResult else System.currentTimeMillis()
            publishSnapshot(SessionSnapshot(generation, "STARTING", startedAt))
            VpnState.options = options
            applyVpnOptions(options)
            Core.loadConfig()
        }
        if (configError.isNotEmpty()) {
            StartResultReporter(configError, this, callback).run()
            publishSnapshot(VpnState.snapshot)
            return
        }
        VpnState.lock.withLock {
            val listeners = startListenersDefault()
            if (!listeners.success) {
                publishSnapshot(SessionSnapshot.stopped(listeners.errorCode, listeners.message))
                deliverResult(callback, listeners)
                return
            }
            val tunnel = IntentHolder(Intent(this, VpnService::class.java))
            VpnState.tunnel = tunnel
            VpnState.intent = tunnel.intent
            val connection = ++connectionGeneration
            // A VPN service connection that ends by itself ends the session, which is then restarted after a delay.
            tunnel.onError = { message ->
                launch {
                    SmartStopJob(connection, this@RemoteService, null, message).disconnected()
                    synchronized(this@RemoteService) {
                        retryState["disconnected"] = message
                        retryJob?.cancel()
                        retryJob = launch { DelayedRetryJob(2, null, retryBackoff.delayMillis, this@RemoteService).run() }
                    }
                }
            }
            tunnel.bind()
            val tun = runCatching {
                withTimeoutOrNull(10_000L) { tunnel.start() } ?: ServiceOperationResult.failure("SERVICE_DISCONNECTED", "VPN service did not start in time")
            }.getOrElse { ServiceOperationResult.failure("SERVICE_DISCONNECTED", it.message) }
            if (!tun.success) {
                startCore("stopListener")
                releaseResources()
                publishSnapshot(SessionSnapshot.stopped(tun.errorCode, tun.message))
                deliverResult(callback, tun)
                return
            }
            val running = VpnState.snapshot.copy(state = "RUNNING")
            publishSnapshot(running)
            commitRecoveryCheckpoint(running, "RUNNING", options)
            deliverResult(callback, ServiceOperationResult.success(running.startedAt))
        }
    }

    /**
     * Stops the session (VpnStopCoroutine), then its listeners and the recovery checkpoint once it
     * stopped; the reply, read from the snapshot it left, goes to [callback] after that cleanup.
     */
    suspend fun stopSession(callback: CallbackInterface?) {
        transitionGeneration.incrementAndGet()
        VpnStopCoroutine(this, null)
        val after = VpnState.snapshot
        if (after.state == "STOPPED") {
            startCore("stopListener")
            clearRecoveryCheckpoint("user_stop")
        }
        publishSnapshot(after)
        deliverResult(
            callback,
            if (after.state == "STOPPED") ServiceOperationResult.success() else ServiceOperationResult.failure(after.errorCode!!, after.message),
        )
    }

    /**
     * Sets the session snapshot and keeps the presence file in step (written while a session exists)
     * and the network tracker's DNS work (active while a session exists).
     */
    fun publishSnapshot(snapshot: SessionSnapshot) {
        VpnState.snapshot = snapshot
        if (tracker.running) tracker.dispatch(SnapshotReason.EXPLICIT_REFRESH, SetActiveAction(tracker, snapshot.state != "STOPPED"))
        if (snapshot.state == "RUNNING") armWatchdog() else if (snapshot.state == "STOPPED") watchdogAlarm()?.let { alarms()?.cancel(it) }
        if (snapshot.state == "STOPPED") {
            presenceFile.delete()
        } else {
            presenceFile.writeText(
                SessionRecordCodec.encode(SessionRecord(Process.myPid(), snapshot.sessionId, snapshot.state, snapshot.startedAt, snapshot.errorCode)),
            )
        }
    }

    fun updateSnapshot(snapshot: SessionSnapshot) {
        VpnState.snapshot = snapshot
    }

    /** Sends a result to the main process as JSON through its callback, in acknowledged chunks. */
    fun deliverResult(callback: CallbackInterface?, result: ServiceOperationResult) {
        callback ?: return
        ContinuationAdapter(this, callback, 3).invoke(Gson().toJson(result))
    }

    fun reportError(errorCode: String, message: String?) {
        AppCompanion.log("RemoteService error $errorCode: $message")
        Analytics.log("session_error", mapOf("error_code" to errorCode, "message" to message))
    }

    fun commitRecoveryCheckpoint(snapshot: SessionSnapshot, state: String, options: VpnOptions): Boolean =
        VpnStatusStore(this).commit(VpnStatusStore.Checkpoint(snapshot.copy(state = state), options))

    fun clearRecoveryCheckpoint(reason: String): Boolean {
        AppCompanion.log("VPN recovery checkpoint cleared: $reason")
        return VpnStatusStore(this).clear()
    }

    fun handleStopReason(reason: String) {
        recordStopReason(this, reason)
    }

    private fun alarms() = getSystemService(AlarmManager::class.java)

    /** The watchdog's broadcast to VpnRecoveryReceiver (request code 22094); null when none is scheduled and [create] is false. */
    private fun watchdogAlarm(create: Boolean = false): PendingIntent? = PendingIntent.getBroadcast(
        this,
        22094,
        Intent(this, VpnRecoveryReceiver::class.java).setAction(VpnService.RECOVER_ACTION),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT or (if (create) 0 else PendingIntent.FLAG_NO_CREATE),
    )

    /** While a session runs, an alarm every 15 minutes lets the watchdog bring back a dead VPN process. */
    private fun armWatchdog() {
        alarms()?.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            watchdogAlarm(true)!!,
        )
    }

    /** Drops the connection to VpnService and any pending retry. */
    fun releaseResources() {
        VpnState.tunnel?.release()
        VpnState.tunnel = null
        VpnState.intent = null
        synchronized(this) {
            retryJob?.cancel()
            retryJob = null
        }
    }

    /** Starts the session that the recovery checkpoint says should run, if none does. */
    fun requestReconcile(reason: String) {
        launch {
            if (VpnStatusStore(this@RemoteService).current() != null && VpnState.snapshot.state == "STOPPED") {
                Analytics.log("session_reconcile", mapOf("reason" to reason))
                restartSession(reason)
            }
        }
    }

    /** Stores the options as the service configuration last used. */
    fun applyVpnOptions(options: VpnOptions) {
        ServiceStore(this).write(options)
    }

    /** The VPN service stopped under a live session: its connection's later events are stale. */
    fun onVpnStopped() {
        connectionGeneration++
    }

    /**
     * Starts the session again from the stored options; a failure schedules a retry with backoff.
     * The start runs here until it first waits, so the caller then reads its snapshot.
     */
    fun restartSession(reason: String) {
        launch(start = CoroutineStart.UNDISPATCHED) {
            val options = ServiceStore(this@RemoteService).read() ?: return@launch
            AppCompanion.log("Session restart: $reason")
            startSession(options, 0L, null)
            if (VpnState.snapshot.state != "RUNNING") {
                val generation = transitionGeneration.get()
                synchronized(this@RemoteService) {
                    retryJob?.cancel()
                    retryJob = launch { ScheduledRetryCoroutine(retryBackoff.delayMillis, this@RemoteService, generation).run() }
                }
            }
        }
    }

    /** Stops the TUN of a running session: paused keeps the session, else it ends. The caller holds VpnState.lock. */
    suspend fun stopSession(snapshot: SessionSnapshot, pause: Boolean, reason: String): Boolean {
        val stopped = VpnState.tunnel?.let { runCatching { withTimeoutOrNull(10_000L) { it.stop() } }.getOrNull() }
        if (stopped?.success != true) return false
        transitionGeneration.incrementAndGet()
        recordStopReason(this, reason)
        if (pause) {
            publishSnapshot(snapshot.copy(state = "PAUSED"))
        } else {
            startCore("stopListener")
            releaseResources()
            clearRecoveryCheckpoint(reason)
            publishSnapshot(SessionSnapshot.stopped())
        }
        return true
    }

    /** Brings the TUN of a paused session back up. The caller holds VpnState.lock. */
    suspend fun resumeSession(snapshot: SessionSnapshot, reason: ResumeReason): Boolean {
        val started = VpnState.tunnel?.let { runCatching { withTimeoutOrNull(10_000L) { it.start() } }.getOrNull() }
        if (started?.success != true) return false
        transitionGeneration.incrementAndGet()
        publishSnapshot(snapshot.copy(state = "RUNNING"))
        return true
    }

    /** Ends the session's TUN, listeners and connection without publishing a snapshot. The caller holds VpnState.lock. */
    suspend fun tearDownSession() {
        transitionGeneration.incrementAndGet()
        VpnState.tunnel?.let { runCatching { withTimeoutOrNull(2_000L) { it.stop() } } }
        startCore("stopListener")
        releaseResources()
    }

    companion object {
        fun recordStopReason(service: RemoteService, reason: String) {
            Analytics.log("session_stop_reason", mapOf("reason" to reason, "state" to VpnState.snapshot.state))
        }
    }

    /** Puts the app's smart pause rules in force, stores them when [store], and decides again. */
    suspend fun applySmartPauseRules(config: SmartPauseConfig, store: Boolean) {
        smartPauseConfig = config
        if (store) {
            val repository = SettingsRepository(this)
            SmartPauseCoroutine(this, config.enabled).storeEnabled(ENABLED_KEY, repository)
            repository.context.dataStore.edit {
                it[TRUSTED_KEY] = Gson().toJson(config.trustedNetworks)
                it[CLOSE_KEY] = config.closeConnections
                it[TRIGGER_KEY] = Gson().toJson(config.triggerApplications)
            }
        }
        smartPause.setApplications(UsageAccess.hasUsageStatsPermission(this), config.triggerApplications, false, config.enabled)
        decideSmartPause("rules")
    }

    private suspend fun loadSmartPauseRules() {
        val stored = SettingsRepository(this).context.dataStore.data.first()
        val enabled = stored[booleanPreferencesKey(ENABLED_KEY)] ?: return
        val list = object : TypeToken<List<String>>() {}.type
        applySmartPauseRules(
            SmartPauseConfig(
                enabled,
                Gson().fromJson<List<String>>(stored[TRUSTED_KEY] ?: "[]", list),
                stored[CLOSE_KEY] ?: true,
                Gson().fromJson<List<String>>(stored[TRIGGER_KEY] ?: "[]", list),
            ),
            false,
        )
    }

    override fun onForegroundChanged() {
        decideSmartPause("foreground")
    }

    /**
     * The smart pause decision: a trigger app in front keeps the session running, trusted Wi-Fi
     * pauses it, anything else runs it; a paused or running session is moved there through
     * SmartStopJob or SmartResumeJob. Each decision is kept as a diagnostic entry and logged.
     */
    fun decideSmartPause(reason: String) = launch {
        smartPauseLock.withLock {
            val config = smartPauseConfig
            val network = ServiceLocator.resolveSnapshot(SnapshotReason.EXPLICIT_REFRESH)
            val networkState = NetworkClassifier.classify(network, config.trustedNetworks)
            val foreground = synchronized(smartPause) { smartPause.evaluate().also { smartPause.lastForeground = it } }
            val session = VpnState.snapshot
            val desired = when {
                !config.enabled || foreground -> DesiredState.RUNNING
                networkState == NetworkState.TRUSTED_WIFI -> DesiredState.PAUSED
                else -> DesiredState.RUNNING
            }
            val action = when {
                desired == DesiredState.PAUSED && session.state == "RUNNING" -> SmartPauseAction.PAUSE
                desired == DesiredState.RUNNING && session.state == "PAUSED" -> SmartPauseAction.START
                else -> SmartPauseAction.NO_ACTION
            }
            val power = getSystemService(PowerManager::class.java)
            val entry = SmartPauseDiagnosticEntry(
                System.currentTimeMillis(), SystemClock.elapsedRealtime(), Process.myPid(), session.sessionId, reason, session.state,
                desiredState, desired, networkState, network?.transport ?: "none", network?.networkId,
                networkState == NetworkState.TRUSTED_WIFI, network?.generation ?: 0L, power?.isInteractive, power?.isDeviceIdleMode, action,
            )
            desiredState = desired
            synchronized(smartPauseDiagnostics) {
                smartPauseDiagnostics.addLast(entry)
                if (smartPauseDiagnostics.size > 50) smartPauseDiagnostics.removeFirst()
            }
            AppCompanion.log(entry.toString())
            when (action) {
                SmartPauseAction.PAUSE -> pause()
                SmartPauseAction.START -> resume()
                else -> Unit
            }
        }
    }

    /** Pauses the running session (SmartStopJob); with closeConnections the core drops its connections first. */
    override suspend fun pause(): Boolean {
        if (smartPauseConfig.closeConnections) Core.invokeAction("{\"id\":\"native-closeConnections\",\"method\":\"closeConnections\",\"data\":null}") {}
        var reply = 0L
        SmartStopJob(currentGeneration.get(), this, CallbackHolder { reply = it }).stop()
        return reply == 1L
    }

    /** Resumes the paused session (SmartResumeJob); true with its start time as the reply. */
    override suspend fun resume(): Boolean {
        var reply = 0L
        SmartResumeJob(currentGeneration.get(), this, CallbackHolder { reply = it }).invoke()
        return reply != 0L
    }

    /** Waits until the session is out of its transitions and answers with it. */
    override suspend fun awaitCore(): Any? {
        while (VpnState.snapshot.state == "STARTING" || VpnState.snapshot.state == "STOPPING") delay(100L)
        return VpnState.snapshot
    }

    override suspend fun handleCommand() {
        decideSmartPause("command").join()
    }

    override fun isTunOperational(): Boolean = VpnState.snapshot.state == "RUNNING" && VpnState.tunnel?.binding?.get() != null
}

private const val ENABLED_KEY = "smart_pause_enabled"
private val TRUSTED_KEY = stringPreferencesKey("smart_pause_trusted_networks")
private val CLOSE_KEY = booleanPreferencesKey("smart_pause_close_connections")
private val TRIGGER_KEY = stringPreferencesKey("smart_pause_trigger_applications")
