/*
 * Tracks whether the core should keep running because a selected app was last in the foreground.
 * onEvent is fed foreground events in timestamp order, and update is then asked for the current
 * answer. A selected package sets running and clears any deadline; any other package arms a pause
 * deadline delayMs ahead while running, and update clears running once that deadline has passed.
 * While screenOffAt is set, update returns the last answer unchanged.
 */
package app.service;

import java.util.Set;

public final class SmartPauseState {
    /**
     * Foreground events from these packages are ignored by onEvent.
     */
    public static final Set systemPackages = kotlin.collections.SetsKt.setOf(new String[]{"com.android.systemui", "com.android.permissioncontroller", "com.google.android.permissioncontroller"});
    public final long delayMs;
    // elapsed realtime at which the session started; earlier events do not keep the core running
    public final long sessionStart;
    public long lastTimestamp;
    public Long pauseDeadline;
    public String pendingPackage;
    public boolean running;
    public Long screenOffAt;
    public String suppressedPackage;

    public SmartPauseState(long delayMs, long sessionStart) {
        this.delayMs = delayMs;
        this.sessionStart = sessionStart;
        this.lastTimestamp = Long.MIN_VALUE;
    }

    /**
     * Bit 2 of mask drops the session start to Long.MIN_VALUE so no event counts as before the
     * session, and the delay is always 30 seconds. Example: (5000, 3) gives sessionStart
     * MIN_VALUE, while (5000, 1) keeps 5000.
     */
    public SmartPauseState(long sessionStart, int mask) {
        this(30000L, (mask & 2) != 0 ? Long.MIN_VALUE : sessionStart);
    }

    public final boolean update(Set selected, long now) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selected, "selected");
        // An empty selection clears everything and reports not running.
        if (selected.isEmpty()) {
            reset();
            return false;
        }
        if (this.screenOffAt != null) {
            return this.running;
        }
        // When the latest package is in selected, it becomes suppressedPackage, running is set and
        // any deadline is dropped.
        if (kotlin.collections.CollectionsKt.contains(selected, this.pendingPackage)) {
            this.suppressedPackage = this.pendingPackage;
            this.running = true;
            this.pauseDeadline = null;
        } else if (this.running) {
            Long deadline = this.pauseDeadline;
            if (deadline == null) {
                deadline = Long.valueOf(now + this.delayMs);
                this.pauseDeadline = deadline;
            }
            // Example: delayMs 30000 and the first unselected update at 100000 gives deadline
            // 130000; an update at 130000 or later clears running.
            if (now >= deadline.longValue()) {
                this.running = false;
                this.pauseDeadline = null;
            }
        }
        return this.running;
    }

    public final void reset() {
        this.pendingPackage = null;
        this.lastTimestamp = Long.MIN_VALUE;
        this.pauseDeadline = null;
        this.running = false;
        this.screenOffAt = null;
        this.suppressedPackage = null;
    }

    public final void onEvent(String packageName, long timestamp, Set selected, long elapsedRealtime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selected, "selected");
        // Events older than the last one seen, and system UI or permission screens, are dropped so
        // they never change the foreground app.
        if (timestamp < this.lastTimestamp || systemPackages.contains(packageName)) {
            return;
        }
        // The same timestamp and package as the last event is a duplicate, as happens when query
        // windows overlap.
        if (timestamp == this.lastTimestamp && packageName.equals(this.pendingPackage)) {
            return;
        }
        this.lastTimestamp = timestamp;
        this.pendingPackage = packageName;
        // An unselected app seen before the session start clears running at once instead of arming
        // a deadline.
        if (elapsedRealtime < this.sessionStart && !selected.contains(packageName)) {
            this.running = false;
            this.pauseDeadline = null;
            this.suppressedPackage = null;
        } else {
            if (selected.contains(packageName)) {
                this.suppressedPackage = packageName;
                this.running = true;
                this.pauseDeadline = null;
                return;
            }
            // The deadline is armed only once; later unselected events do not push it further out.
            if (this.running && this.pauseDeadline == null) {
                this.pauseDeadline = Long.valueOf(elapsedRealtime + this.delayMs);
            }
        }
    }
}
