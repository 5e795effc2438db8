/*
 * Copies a network's LinkProperties into its NetworkState: DNS servers, IPv4 host strings, and
 * outbound addresses from LinkPropertiesUtil. The entry is created if absent, so link properties
 * can arrive before any other event for the network.
 */
package app.lifecycle;

import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import app.core.LinkPropertiesUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateNetworkAction implements kotlin.jvm.functions.Function0 {
    public final Network network;
    public final LinkProperties properties;
    public final NetworkTracker tracker;

    public UpdateNetworkAction(NetworkTracker networkTracker, Network network, LinkProperties linkProperties) {
        this.tracker = networkTracker;
        this.network = network;
        this.properties = linkProperties;
    }

    @Override
    public final Object invoke() {
        NetworkTracker networkTracker = this.tracker;
        Network network = this.network;
        LinkProperties linkProperties = this.properties;
        ConcurrentHashMap concurrentHashMap = networkTracker.networks;
        Object obj = concurrentHashMap.get(network);
        if (obj == null) {
            NetworkState networkState = new NetworkState();
            // If another thread inserted first, putIfAbsent returns that thread's state and the
            // new one is dropped, so every writer ends up on the single mapped object.
            obj = concurrentHashMap.putIfAbsent(network, networkState);
            if (obj == null) {
                obj = networkState;
            }
        }
        NetworkState state = (NetworkState) obj;
        state.dnsList = linkProperties.getDnsServers();
        Iterable<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(linkAddresses, "getLinkAddresses(...)");
        // The list is built locally and assigned once, so readers of the volatile ipv4List never
        // see a half-filled list.
        ArrayList arrayList = new ArrayList();
        for (LinkAddress linkAddress : linkAddresses) {
            InetAddress address = linkAddress.getAddress();
            // Non-IPv4 addresses become null and are skipped. For example, one IPv4 and one IPv6
            // link address yield a single-element list.
            Inet4Address inet4Address = address instanceof Inet4Address ? (Inet4Address) address : null;
            String hostAddress = inet4Address != null ? inet4Address.getHostAddress() : null;
            if (hostAddress != null) {
                arrayList.add(hostAddress);
            }
        }
        state.ipv4List = arrayList;
        state.outboundAddresses = LinkPropertiesUtil.outboundAddresses(linkProperties);
        return kotlin.Unit.INSTANCE;
    }
}
