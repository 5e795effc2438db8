/*
 * One function class with three behaviours chosen by id, each applied to a tracker Map.Entry of
 * Network to NetworkState. Id 0 filters usable outbound networks, id 1 maps an entry to an
 * OutboundNetworkPath, and any other id keeps only eligible networks.
 */
package app.lifecycle;

import android.net.Network;

import java.util.Map;

public final class NetworkEntryFunction implements kotlin.jvm.functions.Function1 {
    public final int id;
    public final NetworkTracker owner;

    public NetworkEntryFunction(NetworkTracker networkTracker, int id) {
        this.id = id;
        this.owner = networkTracker;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0: {
                NetworkTracker networkTracker = this.owner;
                Map.Entry entry = (Map.Entry) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "<destruct>");
                Network network = (Network) entry.getKey();
                NetworkState networkState = (NetworkState) entry.getValue();
                // The checks short-circuit, so isEligible runs only for entries whose deadline has
                // passed and which have outbound addresses. For example, losingMs set to now+5000
                // keeps the entry out for about five seconds.
                return networkState.losingMs < System.currentTimeMillis() && !networkState.outboundAddresses.isEmpty() && networkTracker.isEligible(network);
            }
            case 1: {
                NetworkTracker networkTracker = this.owner;
                Map.Entry entry = (Map.Entry) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "<destruct>");
                Network network = (Network) entry.getKey();
                NetworkState networkState = (NetworkState) entry.getValue();
                // validation.value is cast to NetworkValidation, the type NetworkState stores
                // there at construction.
                return new OutboundNetworkPath(network.getNetworkHandle(), networkTracker.transportName(network), networkState.outboundAddresses, (NetworkValidation) networkState.validation.value);
            }
            default: {
                NetworkTracker networkTracker = this.owner;
                Map.Entry entry = (Map.Entry) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "it");
                return networkTracker.isEligible((Network) entry.getKey());
            }
        }
    }
}
