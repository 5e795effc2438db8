/*
 * Decides whether selected apps are in the foreground by reading usage-stats events into a
 * SmartPauseState. setApplications installs the selection, filters it to installed packages,
 * registers a package add/remove receiver while anything is selected, resets progress and starts
 * an observer job on the scope. evaluate is the periodic check: it queries events since the last
 * query into a copy of the state, commits the copy only when the read completed, and returns the
 * state's running answer. While the screen is off or locked it freezes the state instead.
 * resetState starts a new session from a wall-clock start time.
 */
package app.service;

import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateUtils;

import app.core.Receivers;
import app.core.UsageAccess;
import app.receiver.EventReceiver;
import app.clash.runtime.ServiceTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SmartPauseController {
    /**
     * Job started by setApplications; it is replaced whenever the selection changes.
     */
    public kotlinx.coroutines.Job observerJob;
    public boolean receiverRegistered;
    /**
     * Set while the screen is off or locked, so the next interactive evaluate queries a full day
     * again.
     */
    public boolean needsRefresh;
    public boolean pendingPause;
    /**
     * Taken from isRefreshRequest in setApplications; while the screen is off, evaluate returns
     * true when it is set, and an interactive evaluate clears it.
     */
    public boolean pauseRequested;
    public boolean enabled;
    public boolean monitoring;
    /** The last answer of evaluate seen by the foreground poll (ServiceTask kind 12). */
    public boolean lastForeground;
    /**
     * Elapsed time of the first failed query in a run of failures; null after a success or a
     * reset.
     */
    public volatile Long lastCheckTime;
    public final Context context;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final Listener listener;
    public SmartPauseState state;
    /**
     * The part of selectedApps the package manager could resolve; events are matched against this
     * set, not selectedApps.
     */
    public Set installedApps;
    public Set selectedApps;
    /**
     * cursor.lastQueryTime is the wall-clock end of the last committed query; 0 forces the next
     * query to cover a full day.
     */
    public final Cursor cursor;
    public final EventReceiver receiver;

    /** Told when the foreground poll sees evaluate's answer change. */
    public interface Listener {
        void onForegroundChanged();
    }

    /** Query progress over the usage events. */
    public static final class Cursor {
        public long lastQueryTime;
    }

    public SmartPauseController(Context context, kotlinx.coroutines.CoroutineScope coroutineScope, Listener listener) {
        this.context = context;
        this.scope = coroutineScope;
        this.listener = listener;
        // Mask 3 means no session start until resetState is called.
        this.state = new SmartPauseState(0L, 3);
        Set set = kotlin.collections.SetsKt.emptySet();
        this.selectedApps = set;
        this.installedApps = set;
        this.cursor = new Cursor();
        this.receiver = new EventReceiver(this, 2);
    }

    public final synchronized void resetState(long sessionStartMillis) {
        long sessionStart;
        // Converts the wall-clock start onto the elapsed-realtime timeline that onEvent compares
        // against. Example: a start 60000 ms ago with elapsedRealtime 500000 gives sessionStart
        // 440000; a start in the future counts as now.
        if (sessionStartMillis > 0) {
            long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
            long ago = System.currentTimeMillis() - sessionStartMillis;
            if (ago < 0) {
                ago = 0;
            }
            sessionStart = elapsedRealtime - ago;
        } else {
            // Without a start time, no event counts as before the session.
            sessionStart = Long.MIN_VALUE;
        }
        // Mask 1 keeps the computed start with the 30-second delay, and all query progress and
        // flags are cleared.
        this.state = new SmartPauseState(sessionStart, 1);
        this.cursor.lastQueryTime = 0L;
        this.lastCheckTime = null;
        this.needsRefresh = false;
        this.pendingPause = false;
        this.pauseRequested = false;
    }

    public final boolean evaluate() {
        boolean active;
        // Monitoring needs at least one installed selected app and usage access; otherwise
        // progress is cleared and false is returned.
        if (!this.installedApps.isEmpty() && UsageAccess.hasUsageStatsPermission(this.context)) {
            active = true;
        } else {
            active = false;
        }
        this.monitoring = active;
        if (!active) {
            this.pauseRequested = false;
            this.state.reset();
            this.lastCheckTime = null;
            this.cursor.lastQueryTime = 0L;
            return false;
        }
        Context context = this.context;
        // Only an interactive, unlocked device runs a query; otherwise control falls through to
        // the screen-off branch at the end.
        if (context.getSystemService(PowerManager.class).isInteractive()
                && !context.getSystemService(KeyguardManager.class).isKeyguardLocked()) {
            SmartPauseState state = this.state;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Long screenOffAt = state.screenOffAt;
            if (screenOffAt != null) {
                // push the pending deadline back by the time the screen was off
                Long deadline = state.pauseDeadline;
                Long shifted;
                if (deadline != null) {
                    long offDuration = elapsedRealtime - screenOffAt.longValue();
                    // Example: deadline 130000, screen off at 110000, back at 170000 gives 60000
                    // off and a new deadline of 190000.
                    shifted = deadline.longValue() + (offDuration < 0L ? 0L : offDuration);
                } else {
                    shifted = null;
                }
                state.pauseDeadline = shifted;
            }
            state.screenOffAt = null;
            this.pauseRequested = false;
            long now = System.currentTimeMillis();
            long elapsedNow = SystemClock.elapsedRealtime();
            Cursor cursor = this.cursor;
            boolean refresh = this.needsRefresh;
            // A last query time in the future, as when the wall clock moves back, discards the
            // state and restarts from a full-day query.
            if (cursor.lastQueryTime > now) {
                this.state.reset();
                cursor.lastQueryTime = 0L;
            }
            // a full day on the first query or after a refresh, else overlap the last query by two seconds
            long lastQueryTime = cursor.lastQueryTime;
            long begin = lastQueryTime != 0L && !refresh ? lastQueryTime - 2000L : now - DateUtils.DAY_IN_MILLIS;
            SmartPauseState current = this.state;
            // Events go into a copy so a failed or truncated read leaves the committed state
            // untouched.
            SmartPauseState next = new SmartPauseState(current.delayMs, current.sessionStart);
            next.pendingPackage = current.pendingPackage;
            next.lastTimestamp = current.lastTimestamp;
            next.pauseDeadline = current.pauseDeadline;
            next.running = current.running;
            next.screenOffAt = current.screenOffAt;
            next.suppressedPackage = current.suppressedPackage;
            // Cleared before querying; after a failure the cursor reset to 0 still forces a
            // full-day query next time.
            this.needsRefresh = false;
            Object queryResult;
            try {
                UsageEvents events = this.context.getSystemService(UsageStatsManager.class).queryEvents(begin, now);
                boolean complete = false;
                if (events != null) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    int count = 0;
                    while (true) {
                        if (!events.hasNextEvent()) {
                            complete = true;
                            break;
                        }
                        // Past 50000 events, reading stops with complete still false, so the
                        // partial copy is discarded.
                        if (++count > 50000) {
                            break;
                        }
                        events.getNextEvent(event);
                        if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                            String packageName = event.getPackageName();
                            if (packageName != null) {
                                long timeStamp = event.getTimeStamp();
                                Set selected = this.installedApps;
                                // The event's wall-clock age is mapped onto elapsed realtime for
                                // the sessionStart check; an event 5000 ms old at elapsedNow
                                // 900000 becomes 895000. Future timestamps count as age 0.
                                long age = now - event.getTimeStamp();
                                if (age < 0L) {
                                    age = 0L;
                                }
                                next.onEvent(packageName, timeStamp, selected, elapsedNow - age);
                            }
                        }
                    }
                }
                queryResult = complete;
            } catch (Throwable e) {
                queryResult = kotlin.ResultKt.createFailure(e);
            }
            // A failure value from the catch or a truncated read counts as unsuccessful.
            if ((Boolean) (queryResult instanceof kotlin.Result.Failure ? Boolean.FALSE : queryResult)) {
                // Commit: the copy becomes the state, and the next query starts 2 seconds before
                // this now.
                this.state = next;
                this.cursor.lastQueryTime = now;
                this.lastCheckTime = null;
            } else {
                // On failure the next query covers a full day again, and lastCheckTime keeps the
                // time of the first failure in the run.
                this.cursor.lastQueryTime = 0L;
                Long firstFailure = this.lastCheckTime;
                long since;
                if (firstFailure != null) {
                    since = firstFailure;
                } else {
                    this.lastCheckTime = elapsedNow;
                    since = elapsedNow;
                }
                // After 30 s of consecutive failures the stale state is reset; with the first
                // failure at 200000, a failure at 230000 or later resets it.
                if (elapsedNow - since >= 30000L) {
                    this.state.reset();
                }
            }
            // update runs even when no new events arrived, so a pause deadline can expire between
            // events.
            return this.state.update(this.installedApps, SystemClock.elapsedRealtime());
        }
        // Screen off or locked: the off time is recorded only once so the deadline can be shifted
        // later, and the next interactive check queries a full day.
        this.needsRefresh = true;
        SmartPauseState state = this.state;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (state.screenOffAt == null) {
            state.screenOffAt = elapsedRealtime;
        }
        // pauseRequested wins; otherwise update returns the frozen running value, since
        // screenOffAt is now set.
        return this.pauseRequested || this.state.update(this.installedApps, SystemClock.elapsedRealtime());
    }

    public final synchronized void setApplications(boolean hasUsageStatsPermission, List applications, boolean isRefreshRequest, boolean enabled) {
        Set set;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(applications, "applications");
        // Without usage access the selection counts as empty, which stops observing and
        // unregisters the receiver.
        this.enabled = hasUsageStatsPermission && enabled;
        if (hasUsageStatsPermission) {
            set = kotlin.collections.CollectionsKt.toSet(applications);
        } else {
            set = kotlin.collections.SetsKt.emptySet();
        }
        // An equal selection whose existing job's isActive() matches the set being non-empty returns
        // early, so repeated calls with the same list do not restart observation.
        if (set.equals(this.selectedApps)) {
            kotlinx.coroutines.Job job = this.observerJob;
            if (job != null && job.isActive() == (!set.isEmpty())) {
                return;
            }
        }
        kotlinx.coroutines.Job previousJob = this.observerJob;
        if (previousJob != null) {
            // The previous job gets cancel(null) and is dropped before the new selection is stored.
            previousJob.cancel(null);
        }
        this.observerJob = null;
        this.selectedApps = set;
        List arrayList = new ArrayList();
        for (Object obj : set) {
            String packageName = (String) obj;
            Object applicationInfo;
            // Packages the package manager cannot resolve are left out of installedApps, while
            // selectedApps keeps them.
            try {
                applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
            } catch (Throwable e) {
                applicationInfo = kotlin.ResultKt.createFailure(e);
            }
            if (!(applicationInfo instanceof kotlin.Result.Failure)) {
                arrayList.add(obj);
            }
        }
        this.installedApps = kotlin.collections.CollectionsKt.toSet(arrayList);
        // receiverRegistered ensures the receiver is registered once while the selection is
        // non-empty and unregistered only once when it empties.
        if (!set.isEmpty() && !this.receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addDataScheme("package");
            Receivers.registerReceiver(this.context, this.receiver, intentFilter);
            this.receiverRegistered = true;
        } else if (set.isEmpty() && this.receiverRegistered) {
            this.context.unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
        // Every applied change clears query progress and the failure timer; a new observer job
        // starts only for a non-empty selection.
        this.pauseRequested = isRefreshRequest;
        this.state.reset();
        this.lastCheckTime = null;
        this.cursor.lastQueryTime = 0L;
        this.pendingPause = false;
        if (!set.isEmpty()) {
            this.observerJob = kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> new ServiceTask(12, null, null, this).run(s, (kotlin.coroutines.Continuation) c));
        }
    }
}
