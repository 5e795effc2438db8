/*
 * Immutable key made of a networkId, an address set and a validationRevision. Two keys are equal
 * only when all three match, so a key can be used in hash-based lookups.
 */
package app.lifecycle;

import java.util.Set;

public final class ReuseKey {
    public final Set addresses;
    public final long networkId;
    public final long validationRevision;

    public ReuseKey(long networkId, long validationRevision, Set addresses) {
        this.networkId = networkId;
        this.addresses = addresses;
        this.validationRevision = validationRevision;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReuseKey)) {
            return false;
        }
        ReuseKey reuseKey = (ReuseKey) obj;
        if (this.networkId != reuseKey.networkId) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.addresses, reuseKey.addresses)) {
            return false;
        }
        return this.validationRevision == reuseKey.validationRevision;
    }

    public final int hashCode() {
        // Hashes networkId, then addresses, then validationRevision with a 31 multiplier. For
        // example, networkId 1, an empty set (hash 0) and revision 2 give (1*31+0)*31+2 = 963.
        // Mutating the address set after the key is stored changes this value.
        return Long.hashCode(this.validationRevision) + ((this.addresses.hashCode() + (Long.hashCode(this.networkId) * 31)) * 31);
    }

    public final String toString() {
        long networkId = this.networkId;
        Set addresses = this.addresses;
        long validationRevision = this.validationRevision;
        StringBuilder sb = new StringBuilder("ReuseKey(networkId=");
        sb.append(networkId);
        sb.append(", addresses=");
        sb.append(addresses);
        sb.append(", validationRevision=");
        sb.append(validationRevision);
        sb.append(")");
        return sb.toString();
    }
}
