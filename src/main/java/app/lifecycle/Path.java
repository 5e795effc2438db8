/*
 * Immutable value linking an optional networkId and an address set to a validationRevision and an
 * optional outboundNetworkId. Unlike ReuseKey, both ids may be null, and hashCode maps a null id
 * to 0.
 */
package app.lifecycle;

import java.util.Set;

public final class Path {
    public final Long networkId;
    public final Set addresses;
    public final long validationRevision;
    public final Long outboundNetworkId;

    public Path(Long networkId, Set addresses, long validationRevision, Long outboundNetworkId) {
        this.networkId = networkId;
        this.addresses = addresses;
        this.validationRevision = validationRevision;
        this.outboundNetworkId = outboundNetworkId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Path)) {
            return false;
        }
        Path path = (Path) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.networkId, path.networkId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.addresses, path.addresses)) {
            return false;
        }
        // validationRevision is primitive, so it is compared directly; the other three fields go
        // through Intrinsics.areEqual.
        if (this.validationRevision != path.validationRevision) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.outboundNetworkId, path.outboundNetworkId);
    }

    public final int hashCode() {
        Long networkId = this.networkId;
        // A null networkId contributes 0 before the multiplier, so Path(null, empty set, 3, null)
        // hashes to ((0*31+0)*31+3)*31+0 = 93. addresses must be non-null, because its hashCode is
        // called directly.
        int iHashCode = (networkId == null ? 0 : networkId.hashCode()) * 31;
        Long outboundNetworkId = this.outboundNetworkId;
        return (outboundNetworkId == null ? 0 : outboundNetworkId.hashCode()) + ((Long.hashCode(this.validationRevision) + ((this.addresses.hashCode() + iHashCode) * 31)) * 31);
    }

    public final String toString() {
        Long networkId = this.networkId;
        Set addresses = this.addresses;
        long validationRevision = this.validationRevision;
        Long outboundNetworkId = this.outboundNetworkId;
        StringBuilder sb = new StringBuilder("Path(networkId=");
        sb.append(networkId);
        sb.append(", addresses=");
        sb.append(addresses);
        sb.append(", validationRevision=");
        sb.append(validationRevision);
        sb.append(", outboundNetworkId=");
        sb.append(outboundNetworkId);
        sb.append(")");
        return sb.toString();
    }
}
