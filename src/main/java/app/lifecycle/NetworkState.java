/*
 * Mutable per-network record filled in by the tracker actions: DNS servers, IPv4 host strings,
 * outbound addresses, a losing deadline in milliseconds, and a ValidationHolder. Actions replace
 * whole lists and sets rather than editing them. Every field except validation is volatile, so
 * each replacement becomes visible to other threads.
 */
package app.lifecycle;

import validation.ValidationHolder;

import java.util.List;
import java.util.Set;

public final class NetworkState {
    /**
     * Each field is published on its own, so a reader may see a new dnsList beside an old ipv4List
     * while an update is in progress.
     */
    public volatile List dnsList;
    public volatile List ipv4List;
    /**
     * Wall-clock deadline. NetworkEntryFunction with id 0 admits the network only once the current
     * time exceeds it, so the initial value of 0 never blocks.
     */
    public volatile long losingMs;
    public volatile Set outboundAddresses;
    public final ValidationHolder validation;

    public NetworkState() {
        // Both lists start as the same emptyList() object, and outboundAddresses starts as emptySet(),
        // until UpdateNetworkAction replaces them.
        List empty = kotlin.collections.CollectionsKt.emptyList();
        Set emptySet = kotlin.collections.SetsKt.emptySet();
        ValidationHolder holder = new ValidationHolder();
        holder.value = new NetworkValidation();
        this.losingMs = 0L;
        this.dnsList = empty;
        this.ipv4List = empty;
        this.outboundAddresses = emptySet;
        this.validation = holder;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkState)) {
            return false;
        }
        NetworkState networkState = (NetworkState) obj;
        if (this.losingMs != networkState.losingMs) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.dnsList, networkState.dnsList)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ipv4List, networkState.ipv4List)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.outboundAddresses, networkState.outboundAddresses)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.validation, networkState.validation);
    }

    public final int hashCode() {
        return this.validation.hashCode() + ((this.outboundAddresses.hashCode() + ((this.ipv4List.hashCode() + ((this.dnsList.hashCode() + (Long.hashCode(this.losingMs) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "NetworkInfo(losingMs=" + this.losingMs + ", dnsList=" + this.dnsList + ", ipv4List=" + this.ipv4List + ", outboundAddresses=" + this.outboundAddresses + ", validation=" + this.validation + ")";
    }
}
