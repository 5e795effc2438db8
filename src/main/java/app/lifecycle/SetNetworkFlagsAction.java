/*
 * Passes a network's validated and captive-portal flags to its ValidationHolder. If the network is
 * not yet in the tracker map, the NetworkState is created first.
 */
package app.lifecycle;

import android.net.Network;

import java.util.concurrent.ConcurrentHashMap;

public final class SetNetworkFlagsAction implements kotlin.jvm.functions.Function0 {
    public final boolean captivePortalFlag;
    public final Network network;
    public final boolean validatedFlag;
    public final NetworkTracker tracker;

    public SetNetworkFlagsAction(NetworkTracker networkTracker, Network network, boolean validatedFlag, boolean captivePortalFlag) {
        this.tracker = networkTracker;
        this.network = network;
        this.validatedFlag = validatedFlag;
        this.captivePortalFlag = captivePortalFlag;
    }

    @Override
    public final Object invoke() {
        ConcurrentHashMap concurrentHashMap = this.tracker.networks;
        Network network = this.network;
        Object obj = concurrentHashMap.get(network);
        if (obj == null) {
            NetworkState networkState = new NetworkState();
            // putIfAbsent keeps any concurrently inserted state, so the flags reach the same
            // holder that other actions write to and that NetworkEntryFunction reads when building
            // an OutboundNetworkPath.
            obj = concurrentHashMap.putIfAbsent(network, networkState);
            if (obj == null) {
                obj = networkState;
            }
        }
        ((NetworkState) obj).validation.update(this.validatedFlag, this.captivePortalFlag);
        return kotlin.Unit.INSTANCE;
    }
}
