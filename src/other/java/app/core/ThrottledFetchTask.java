/*
 * Runnable that adds a timestamped value to the host's per-key v_2, then schedules a C8 on
 * a3.m_2.INSTANCE when the host's d check passes for that key.
 */
package app.core;

import android.os.SystemClock;

import app.core.C8;
import app.core.D0_2;
import app.core.F8;
import app.core.i6;
import app.core.v_2;

import java.util.HashMap;

public final class ThrottledFetchTask implements Runnable {
    public final F8 host;
    public final i6 key;
    public final D0_2 value;
    public final long timestamp;
    public final S1.m_2 listener;

    public ThrottledFetchTask(F8 host, i6 key, D0_2 value, long timestamp,
                              S1.m_2 listener) {
        this.host = host;
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
        this.listener = listener;
    }

    @Override
    public final void run() {
        F8 owner = host;
        HashMap entries = owner.j;
        // The v_2 is created on the first run for a key, and later runs for that key add to the
        // same one.
        if (!entries.containsKey(key)) {
            entries.put(key, new v_2());
        }
        v_2 sink = (v_2) entries.get(key);
        Long ts = timestamp;
        sink.d(value, ts);
        // Schedule a flush only when the owner's throttle allows it for this key.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (!owner.d(key, elapsedRealtime)) {
            return;
        }
        // The scheduling time is stored in host.i only after the check passes, using the same
        // elapsedRealtime value that was checked.
        owner.i.put(key, elapsedRealtime);
        a3.m_2.INSTANCE.execute(new C8(owner, key, listener));
    }
}
