/*
 * Maps a physical network snapshot to a NetworkState: no snapshot gives UNKNOWN, no network id
 * gives NO_NETWORK, cellular or satellite transport gives CELLULAR, and wifi with IPv4 addresses
 * gives TRUSTED_WIFI or UNTRUSTED_WIFI depending on whether an address falls in a trusted network.
 */
package app.core;

import app.lifecycle.PhysicalNetworkSnapshot;
import app.service.NetworkState;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class NetworkClassifier {
    public static final NetworkState classify(PhysicalNetworkSnapshot snapshot, List trustedNetworks) {
        Intrinsics.checkNotNullParameter(trustedNetworks, "trustedNetworks");
        if (snapshot == null) {
            return NetworkState.UNKNOWN;
        }
        List ipv4Addresses = snapshot.ipv4Addresses;
        String transport = snapshot.transport;
        if (snapshot.networkId == null) {
            return NetworkState.NO_NETWORK;
        }
        if (!Intrinsics.areEqual(transport, "cellular") && !Intrinsics.areEqual(transport, "satellite")) {
            if (Intrinsics.areEqual(transport, "wifi") && !ipv4Addresses.isEmpty()) {
                if (IpNetworkMatcher.matchesAnyNetwork(ipv4Addresses, trustedNetworks)) {
                    return NetworkState.TRUSTED_WIFI;
                }
                return NetworkState.UNTRUSTED_WIFI;
            }
            // Other transports, and wifi with no IPv4 address, end here.
            return NetworkState.UNKNOWN;
        }
        return NetworkState.CELLULAR;
    }
}
