/*
 * Switches the tracker's active flag. Only on a change to inactive does it also clear DNS state
 * and report that to Core and EventLog.
 */
package app.lifecycle;

import com.mivario.clash.core.Core;

import app.core.EventLog;

public final class SetActiveAction implements g4.a_2 {
    public final NetworkTracker tracker;
    public final boolean active;

    public SetActiveAction(NetworkTracker networkTracker, boolean active) {
        this.tracker = networkTracker;
        this.active = active;
    }

    @Override
    public final Object a() {
        NetworkTracker networkTracker = this.tracker;
        boolean active = this.active;
        if (networkTracker.active != active) {
            networkTracker.active = active;
            if (!active) {
                networkTracker.dnsUpdate.f(null);
                // The first argument depends on dnsServers before the next line resets it, so this
                // call must stay ahead of that assignment.
                Core.INSTANCE.updateDNS(!networkTracker.dnsServers.isEmpty() ? "" : null, true);
                networkTracker.dnsServers = V3.r_2.R;
                EventLog.record("core_update_dns", V3.v_2.d(new U3.c[]{new U3.c("dns_count", Integer.valueOf(0)), new U3.c("reason", "runtime_inactive")}));
            }
        }
        return U3.i_2.a;
    }
}
