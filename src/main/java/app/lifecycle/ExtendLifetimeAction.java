/*
 * Moves a tracked network's losingMs to durationMs past the current time. With a duration of 5000,
 * the entry fails NetworkEntryFunction's id 0 check for about five seconds.
 */
package app.lifecycle;

import android.net.Network;

public final class ExtendLifetimeAction implements kotlin.jvm.functions.Function0 {
    public final int durationMs;
    public final Network network;
    public final NetworkTracker tracker;

    public ExtendLifetimeAction(NetworkTracker networkTracker, Network network, int durationMs) {
        this.tracker = networkTracker;
        this.network = network;
        this.durationMs = durationMs;
    }

    @Override
    public final Object invoke() {
        NetworkTracker networkTracker = this.tracker;
        Network network = this.network;
        int durationMs = this.durationMs;
        NetworkState networkState = (NetworkState) networkTracker.networks.get(network);
        // Unlike the other actions, this one does not create missing entries, so an untracked
        // network stays untracked.
        if (networkState != null) {
            networkState.losingMs = System.currentTimeMillis() + ((long) durationMs);
        }
        return kotlin.Unit.INSTANCE;
    }
}
