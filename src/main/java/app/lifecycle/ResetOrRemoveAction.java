/*
 * One action class for two tracker updates, chosen by mode: clearing a network's losing deadline,
 * or dropping its entry from the tracker map.
 */
package app.lifecycle;

import android.net.Network;

import java.util.concurrent.ConcurrentHashMap;

public final class ResetOrRemoveAction implements kotlin.jvm.functions.Function0 {
    /** 0 resets the losing deadline; any other value removes the network. */
    public final int mode;
    public final NetworkTracker tracker;
    public final Network network;

    public ResetOrRemoveAction(NetworkTracker networkTracker, Network network, int mode) {
        this.mode = mode;
        this.tracker = networkTracker;
        this.network = network;
    }

    @Override
    public final Object invoke() {
        Object obj;
        NetworkTracker networkTracker = this.tracker;
        Network network = this.network;
        if (this.mode == 0) {
            ConcurrentHashMap concurrentHashMap = networkTracker.networks;
            obj = concurrentHashMap.get(network);
            // This is get-or-create, so a reset for an unseen network still leaves an entry whose
            // losingMs of 0 passes NetworkEntryFunction's time check.
            if (obj == null) {
                NetworkState networkState = new NetworkState();
                obj = concurrentHashMap.putIfAbsent(network, networkState);
                if (obj == null) {
                    obj = networkState;
                }
            }
            ((NetworkState) obj).losingMs = 0L;
        } else {
            // Removing an absent key does nothing. The removed NetworkState, with its lists and
            // validation, is discarded.
            networkTracker.networks.remove(network);
        }
        return kotlin.Unit.INSTANCE;
    }
}
