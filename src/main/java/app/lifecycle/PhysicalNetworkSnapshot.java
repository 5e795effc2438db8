/*
 * Immutable record of physical network state at one moment: an optional networkId, a transport,
 * IPv4 and DNS lists, a SnapshotReason, a NetworkValidation and an optional outbound network id.
 * The constructor takes the creation time itself, so each snapshot is stamped when it is built,
 * not when its data was gathered. isReady reduces the record to a single usable-or-not test.
 */
package app.lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class PhysicalNetworkSnapshot {
    /**
     * Caller-supplied value, stored as given and compared first in equals.
     */
    public final long generation;
    /**
     * When this is null, isReady returns false whatever the address list holds.
     */
    public final Long networkId;
    public final String transport;
    public final List ipv4Addresses;
    public final ArrayList dnsServers;
    public final SnapshotReason reason;
    /**
     * Set from System.currentTimeMillis in the constructor and never passed in.
     */
    public final long timestamp;
    public final NetworkValidation validation;
    public final Long outboundNetworkId;

    public PhysicalNetworkSnapshot(long generation, Long networkId, String transport, List ipv4Addresses, ArrayList dnsServers, SnapshotReason reason, NetworkValidation validation, Long outboundNetworkId) {
        this.generation = generation;
        this.networkId = networkId;
        this.transport = transport;
        this.ipv4Addresses = ipv4Addresses;
        this.dnsServers = dnsServers;
        this.reason = reason;
        // Because equals also compares timestamp, two snapshots built from identical arguments a
        // millisecond apart are not equal.
        this.timestamp = System.currentTimeMillis();
        this.validation = validation;
        this.outboundNetworkId = outboundNetworkId;
    }

    /**
     * True only with a non-null networkId and at least one IPv4 address. For example, networkId 7
     * with [] gives false, and networkId 7 with one address gives true.
     */
    public final boolean isReady() {
        if (this.networkId != null) {
            return !this.ipv4Addresses.isEmpty();
        }
        return false;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhysicalNetworkSnapshot)) {
            return false;
        }
        PhysicalNetworkSnapshot physicalNetworkSnapshot = (PhysicalNetworkSnapshot) obj;
        if (this.generation != physicalNetworkSnapshot.generation) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.networkId, physicalNetworkSnapshot.networkId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.transport, physicalNetworkSnapshot.transport)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ipv4Addresses, physicalNetworkSnapshot.ipv4Addresses)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.dnsServers, physicalNetworkSnapshot.dnsServers)) {
            return false;
        }
        // reason is an enum constant, so an identity check is an exact comparison.
        if (this.reason != physicalNetworkSnapshot.reason) {
            return false;
        }
        if (this.timestamp != physicalNetworkSnapshot.timestamp) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.validation, physicalNetworkSnapshot.validation)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.outboundNetworkId, physicalNetworkSnapshot.outboundNetworkId);
    }

    public final int hashCode() {
        // A null networkId or outboundNetworkId contributes 0. transport, both lists, reason and
        // validation must be non-null, or this throws NullPointerException.
        return (this.outboundNetworkId == null ? 0 : this.outboundNetworkId.hashCode()) + ((this.validation.hashCode() + ((Long.hashCode(this.timestamp) + ((this.reason.hashCode() + ((this.dnsServers.hashCode() + ((this.ipv4Addresses.hashCode() + ((this.transport.hashCode() + (((this.networkId == null ? 0 : this.networkId.hashCode()) + (Long.hashCode(this.generation) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        long generation = this.generation;
        Long networkId = this.networkId;
        String transport = this.transport;
        List list = this.ipv4Addresses;
        ArrayList arrayList = this.dnsServers;
        SnapshotReason snapshotReason = this.reason;
        long timestamp = this.timestamp;
        NetworkValidation networkValidation = this.validation;
        Long outboundNetworkId = this.outboundNetworkId;
        StringBuilder sb = new StringBuilder("PhysicalNetworkSnapshot(generation=");
        sb.append(generation);
        sb.append(", networkId=");
        sb.append(networkId);
        sb.append(", transport=");
        sb.append(transport);
        sb.append(", ipv4Addresses=");
        sb.append(list);
        sb.append(", dnsServers=");
        sb.append(arrayList);
        sb.append(", reason=");
        sb.append(snapshotReason);
        sb.append(", timestamp=");
        sb.append(timestamp);
        sb.append(", validation=");
        sb.append(networkValidation);
        sb.append(", outboundNetworkId=");
        sb.append(outboundNetworkId);
        sb.append(")");
        return sb.toString();
    }
}
