/*
 * Switches the tracker's active flag. Only on a change to inactive does it also clear DNS state
 * and report that to Core and Analytics.
 */
package app.lifecycle;

import com.mivario.clash.core.Core;

import app.core.Analytics;

public final class SetActiveAction implements kotlin.jvm.functions.Function0 {
    public final NetworkTracker tracker;
    public final boolean active;

    public SetActiveAction(NetworkTracker networkTracker, boolean active) {
        this.tracker = networkTracker;
        this.active = active;
    }

    @Override
    public final Object invoke() {
        NetworkTracker networkTracker = this.tracker;
        boolean active = this.active;
        if (networkTracker.active != active) {
            networkTracker.active = active;
            if (!active) {
                networkTracker.dnsUpdate.cancel(null);
                // The first argument depends on dnsServers before the next line resets it, so this
                // call must stay ahead of that assignment.
                Core.INSTANCE.updateDNS(!networkTracker.dnsServers.isEmpty() ? "" : null, true);
                networkTracker.dnsServers = kotlin.collections.CollectionsKt.emptyList();
                Analytics.log("core_update_dns", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("dns_count", Integer.valueOf(0)), new kotlin.Pair("reason", "runtime_inactive")}));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
