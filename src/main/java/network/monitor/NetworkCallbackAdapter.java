/*
 * Bridges Android network callbacks to one of two owners chosen by type: with 0 it feeds a
 * ConnectivityMonitor, otherwise a NetworkTracker. For the monitor, availability and capability
 * changes become a fresh capability list posted to the monitor's main-looper handler, and loss
 * schedules a delayed task on that handler. For the tracker, each event is first reported to
 * Analytics with the network handle, then wrapped in an action passed to NetworkTracker.update
 * with a matching SnapshotReason, and finally handed to the superclass.
 */
package network.monitor;

import tasks.IndexedTask;

import delivery.ListDelivery;

import netutil.NetworkUtils;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import app.core.Analytics;

import java.util.ArrayList;

import app.lifecycle.SnapshotReason;
import app.lifecycle.ExtendLifetimeAction;
import app.lifecycle.UpdateNetworkAction;
import app.lifecycle.ResetOrRemoveAction;
import app.lifecycle.SetNetworkFlagsAction;
import app.lifecycle.NetworkTracker;

public final class NetworkCallbackAdapter extends ConnectivityManager.NetworkCallback {
    // 0: owner is a ConnectivityMonitor; otherwise owner is a NetworkTracker
    public final int type;
    /**
     * Cast on every callback according to type, so a mismatched owner and type fail with
     * ClassCastException at the first callback rather than at construction.
     */
    public final Object owner;

    /**
     * Arguments come as owner first, then type, the reverse of the field order.
     */
    public NetworkCallbackAdapter(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        switch (this.type) {
            case 0:
                ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) this.owner;
                // onAvailable supplies only the Network, so the capabilities are queried from the
                // manager here, whereas onCapabilitiesChanged receives them directly.
                ArrayList list = NetworkUtils.capabilityList(connectivityMonitor.networkUtils.manager.getNetworkCapabilities(network));
                ListDelivery listDelivery = new ListDelivery(connectivityMonitor, list, 17);
                // The list reaches the monitor later on the main looper, not on the thread that
                // delivered this callback.
                connectivityMonitor.handler.post(listDelivery);
                return;
            default:
                // The report is sent before the tracker update, so the event is recorded even if
                // update throws.
                Analytics.log("network_callback", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("callback", "available"), new kotlin.Pair("network_id", Long.valueOf(network.getNetworkHandle()))}));
                NetworkTracker networkTracker = (NetworkTracker) this.owner;
                // Availability and loss both use ResetOrRemoveAction and differ only in its third
                // argument, 0 here and 1 in onLost.
                networkTracker.update(SnapshotReason.NETWORK_AVAILABLE, new ResetOrRemoveAction(networkTracker, network, 0));
                super.onAvailable(network);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (this.type) {
            case 0:
                ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) this.owner;
                ArrayList list = NetworkUtils.capabilityList(networkCapabilities);
                ListDelivery listDelivery = new ListDelivery(connectivityMonitor, list, 17);
                connectivityMonitor.handler.post(listDelivery);
                return;
            default:
                Analytics.log("network_callback", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("callback", "capabilities"), new kotlin.Pair("network_id", Long.valueOf(network.getNetworkHandle()))}));
                // Two capability flags are read and passed to SetNetworkFlagsAction in this order;
                // swapping the arguments would swap what the tracker records.
                boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                boolean captivePortal = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                NetworkTracker networkTracker = (NetworkTracker) this.owner;
                networkTracker.update(SnapshotReason.NETWORK_CAPABILITIES_CHANGED, new SetNetworkFlagsAction(networkTracker, network, validated, captivePortal));
                super.onCapabilitiesChanged(network, networkCapabilities);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        switch (this.type) {
            // Only type 1 routes link-property changes to the tracker; every other type, including
            // the monitor's 0, just reaches the superclass.
            case 1:
                // Besides the handle, this report carries how many DNS servers the new link
                // properties list.
                Analytics.log("network_callback", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("callback", "link_properties"), new kotlin.Pair("network_id", Long.valueOf(network.getNetworkHandle())), new kotlin.Pair("dns_count", Integer.valueOf(linkProperties.getDnsServers().size()))}));
                NetworkTracker networkTracker = (NetworkTracker) this.owner;
                networkTracker.update(SnapshotReason.NETWORK_LINK_PROPERTIES_CHANGED, new UpdateNetworkAction(networkTracker, network, linkProperties));
                super.onLinkPropertiesChanged(network, linkProperties);
                return;
            default:
                super.onLinkPropertiesChanged(network, linkProperties);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLosing(Network network, int maxMsToLive) {
        switch (this.type) {
            case 1:
                Analytics.log("network_callback", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("callback", "losing"), new kotlin.Pair("network_id", Long.valueOf(network.getNetworkHandle()))}));
                NetworkTracker networkTracker = (NetworkTracker) this.owner;
                // The platform's remaining time-to-live for the losing network is passed through
                // unchanged.
                networkTracker.update(SnapshotReason.NETWORK_LOSING, new ExtendLifetimeAction(networkTracker, network, maxMsToLive));
                super.onLosing(network, maxMsToLive);
                return;
            default:
                super.onLosing(network, maxMsToLive);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        switch (this.type) {
            case 0:
                ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) this.owner;
                IndexedTask lostTask = new IndexedTask(connectivityMonitor, 21);
                Handler handler = connectivityMonitor.handler;
                // Unlike availability and capability changes, which are posted at once, the
                // monitor reacts to loss only after a 500 ms delay.
                handler.postDelayed(lostTask, 500L);
                return;
            default:
                Analytics.log("network_callback", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("callback", "lost"), new kotlin.Pair("network_id", Long.valueOf(network.getNetworkHandle()))}));
                NetworkTracker networkTracker = (NetworkTracker) this.owner;
                // The 1 here, versus 0 in onAvailable, is the only thing that separates the loss
                // action from the availability action.
                networkTracker.update(SnapshotReason.NETWORK_LOST, new ResetOrRemoveAction(networkTracker, network, 1));
                super.onLost(network);
                return;
        }
    }
}
