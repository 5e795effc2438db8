/*
 * Answers one of several session queries picked by op and hands the result to the callback. Op 0
 * first tries to restore tracker state from a presence file for the ":remote" process and deletes
 * that file when its process is gone, stopped or replaced. It then looks for the remote process
 * among running processes, running services and /proc. If any sign of a session exists, it resyncs
 * the tracker before delivering the tracker's elapsed value.
 */
package app.remote

import android.app.ActivityManager
import android.content.Context
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import app.channel.ResultCallback
import app.core.ProcessCheck
import app.core.SessionRecordCodec
import app.pipeline.SessionTracker
import app.pipeline.VpnServiceController
import app.service.ServiceHandle
import app.session.SessionRecord
import com.mivario.clash.service.models.SessionSnapshot
import java.io.File
import state.AppCompanion

/**
 * Operation dispatcher for session probe operations.
 */
class RemoteSessionProbe(
    private val op: Int,
    private val callback: ResultCallback
) {
    suspend fun run() {
        when (op) {
            0 -> {
                // Op 0 needs AppCompanion.application to be set; an unset one throws before anything
                // is delivered.
                val context = AppCompanion.application
                val expectedProcessName = context.packageName + ":remote"
                val presenceFile = File(context.filesDir, "remote_session_presence.txt")
                var snapshot: SessionRecord? = null
                if (presenceFile.isFile) {
                    // A file that cannot be read or decoded leaves snapshot null but is kept, and
                    // the process search below then decides.
                    snapshot = runCatching {
                        SessionRecordCodec.decode(presenceFile.readText())
                    }.getOrNull()
                    if (snapshot != null) {
                        val pid = snapshot.pid
                        val pidKnown = ProcessCheck.isAlive(pid)
                        // The recorded pid must still belong to the remote process
                        val cmdlineMatches = pidKnown && ProcessCheck.isAlive(pid) && run {
                            val bytes = runCatching {
                                File("/proc/$pid/cmdline").readBytes()
                            }.getOrNull()
                            // An unreadable cmdline counts as a mismatch.
                            bytes != null && String(bytes, Charsets.UTF_8).substringBefore('\u0000') == expectedProcessName
                        }
                        // Signal 0 only probes whether the process exists
                        val signalable = if (pid > 0) {
                            try {
                                Os.kill(pid, 0)
                                true
                            } catch (e: ErrnoException) {
                                // Only ESRCH marks the process gone; other errnos such as EPERM
                                // mean it exists but cannot be signalled.
                                e.errno != OsConstants.ESRCH
                            } catch (e: Throwable) {
                                true
                            }
                        } else {
                            // A pid of zero or below is never signalable, so such a record is
                            // always discarded.
                            false
                        }
                        // Example: a live pid whose cmdline names another process, as with a
                        // reused pid, deletes the file. A live pid with a matching cmdline and
                        // state "RUNNING" keeps it.
                        if (!signalable || snapshot.state == "STOPPED" || pidKnown && !cmdlineMatches) {
                            presenceFile.delete()
                            snapshot = null
                        }
                    }
                }
                if (snapshot != null) {
                    val state = snapshot.state
                    SessionTracker.snapshot = SessionSnapshot(
                        snapshot.id, state, snapshot.startedAt, snapshot.errorCode
                    )
                    // Any state other than "RUNNING" sets elapsed to 0 even though the snapshot
                    // keeps startedAt.
                    SessionTracker.elapsed = if (state == "RUNNING") snapshot.startedAt else 0L
                }
                // A surviving snapshot suffices; otherwise three checks run in order, each ending
                // at its first match: app processes by name, services by process or class, then
                // /proc cmdlines.
                val running = snapshot != null || run found@{
                    val processName = context.packageName + ":remote"
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    if (activityManager != null) {
                        val processes = activityManager.runningAppProcesses
                        if (!processes.isNullOrEmpty() && processes.any { process ->
                                process.processName == processName
                            }) {
                            return@found true
                        }
                    }
                    val packageName = context.packageName
                    if (activityManager != null) {
                        val services = runCatching {
                            // Failures here are swallowed and treated like an empty list.
                            activityManager.getRunningServices(Int.MAX_VALUE)
                        }.getOrNull()
                        if (!services.isNullOrEmpty() && services.any { info ->
                                val servicePackage = info.service?.packageName
                                val serviceClass = info.service?.className
                                info.process == packageName + ":remote" ||
                                    servicePackage == packageName &&
                                    (serviceClass == "com.mivario.clash.service.RemoteService" ||
                                        serviceClass == "com.mivario.clash.service.VpnService")
                            }) {
                            return@found true
                        }
                    }
                    // If /proc cannot be listed, the search ends with false.
                    val files = File("/proc").listFiles() ?: return@found false
                    for (dir in files) {
                        // Entries for which toIntOrNull gives null are skipped, as are unreadable
                        // cmdline files.
                        if (dir.isDirectory && dir.name.toIntOrNull() != null) {
                            val cmdline = File(dir, "cmdline")
                            if (cmdline.canRead()) {
                                val bytes = runCatching { cmdline.readBytes() }.getOrNull()
                                if (bytes != null && String(bytes, Charsets.UTF_8).substringBefore('\u0000') == processName) {
                                    return@found true
                                }
                            }
                        }
                    }
                    false
                }
                // bound is true only when the binding holds a Pair whose second element is
                // non-null.
                val binding = VpnServiceController.bridge.binding.get() as Pair<*, *>?
                val bound = (binding?.second as ServiceHandle?) != null
                // Any one signal triggers a resync; with none, the tracker is left untouched.
                if (SessionTracker.elapsed > 0L || bound || running) {
                    SessionTracker.syncSession()
                }
                // The value sent is elapsed as read after the optional sync.
                callback.deliver(SessionTracker.elapsed)
            }
            1 -> {
                val connected: Boolean = VpnServiceController.isConnected()
                callback.deliver(connected)
            }
            2 -> {
                val state: Boolean = SessionTracker.checkState(SessionTracker.stateRef.get())
                callback.deliver(state)
            }
            else -> {
                SessionTracker.clearStale()
                // Every op above 2 delivers an empty string after clearing.
                callback.deliver("")
            }
        }
    }
}
