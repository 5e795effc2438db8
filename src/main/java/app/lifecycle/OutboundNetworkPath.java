/*
 * Immutable value describing one tracked network as an outbound path: a networkId, a transport
 * label, an outbound address set and a NetworkValidation. NetworkEntryFunction with id 1 builds
 * one of these per map entry. Through equals and hashCode, two paths built from unchanged state
 * compare equal.
 */
package app.lifecycle;

import java.util.Set;

public final class OutboundNetworkPath {
    public final Set addresses;
    public final long networkId;
    public final String transport;
    public final NetworkValidation validation;

    public OutboundNetworkPath(long networkId, String transport, Set addresses, NetworkValidation validation) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(validation, "validation");
        this.networkId = networkId;
        this.transport = transport;
        this.addresses = addresses;
        this.validation = validation;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OutboundNetworkPath)) {
            return false;
        }
        OutboundNetworkPath outboundNetworkPath = (OutboundNetworkPath) obj;
        // networkId is primitive and is compared first. The other three fields go through Intrinsics.areEqual
        // in order, and the method stops at the first difference.
        if (this.networkId != outboundNetworkPath.networkId) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.transport, outboundNetworkPath.transport)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.addresses, outboundNetworkPath.addresses)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.validation, outboundNetworkPath.validation);
    }

    public final int hashCode() {
        // A 31-multiplier chain in the order networkId, transport, addresses, validation. For
        // networkId 2, transport "w" (hash 119) and an empty set (hash 0), the prefix is
        // ((2*31+119)*31+0)*31 = 173941, plus the validation hash. transport and addresses must be
        // non-null here.
        return this.validation.hashCode() + ((this.addresses.hashCode() + ((this.transport.hashCode() + (Long.hashCode(this.networkId) * 31)) * 31)) * 31);
    }

    public final String toString() {
        long networkId = this.networkId;
        String transport = this.transport;
        Set addresses = this.addresses;
        NetworkValidation networkValidation = this.validation;
        StringBuilder sb = new StringBuilder("OutboundNetworkPath(networkId=");
        sb.append(networkId);
        sb.append(", transport=");
        sb.append(transport);
        sb.append(", addresses=");
        sb.append(addresses);
        sb.append(", validation=");
        sb.append(networkValidation);
        sb.append(")");
        return sb.toString();
    }
}
