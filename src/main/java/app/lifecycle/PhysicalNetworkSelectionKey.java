/*
 * Orders candidate networks by three integer ranks and then the network handle, giving an order
 * that sorting or picking a best candidate can use. Equality and hashing cover the same four
 * fields. During comparison, each field is read through its property singleton.
 */
package app.lifecycle;

public final class PhysicalNetworkSelectionKey implements Comparable<PhysicalNetworkSelectionKey> {
    public final int physicalRank;
    public final int generalPurposeRank;
    public final int ipv4ReadinessRank;
    public final long networkHandle;

    public PhysicalNetworkSelectionKey(int physicalRank, int generalPurposeRank, int ipv4ReadinessRank, long handle) {
        this.physicalRank = physicalRank;
        this.generalPurposeRank = generalPurposeRank;
        this.ipv4ReadinessRank = ipv4ReadinessRank;
        this.networkHandle = handle;
    }

    @Override
    public final int compareTo(PhysicalNetworkSelectionKey other) {
        // The order of this array is the comparison priority: physicalRank, generalPurposeRank,
        // ipv4ReadinessRank, and then networkHandle as the final tie-breaker.
        kotlin.jvm.functions.Function1[] selectors = {
                PhysicalRankProperty.INSTANCE,
                GeneralPurposeRankProperty.INSTANCE,
                Ipv4ReadinessRankProperty.INSTANCE,
                NetworkHandleProperty.INSTANCE
        };

        // Compare rank by rank; the first non-equal property decides the order
        for (int i = 0; i < 4; i++) {
            kotlin.jvm.functions.Function1 selector = selectors[i];
            // The two values for this selector go to compareValues. For example, keys (1,2,0,9) and
            // (1,3,0,4) are decided at generalPurposeRank, so the handles 9 and 4 are never
            // compared.
            int comparison = kotlin.comparisons.ComparisonsKt.compareValues((Comparable) selector.invoke(this), (Comparable) selector.invoke(other));
            if (comparison != 0) {
                return comparison;
            }
        }

        // Reached only when all four comparisons return 0.
        return 0;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PhysicalNetworkSelectionKey)) return false;

        PhysicalNetworkSelectionKey physicalNetworkSelectionKey = (PhysicalNetworkSelectionKey) other;
        if (this.physicalRank != physicalNetworkSelectionKey.physicalRank) return false;
        if (this.generalPurposeRank != physicalNetworkSelectionKey.generalPurposeRank) return false;
        if (this.ipv4ReadinessRank != physicalNetworkSelectionKey.ipv4ReadinessRank) return false;

        return this.networkHandle == physicalNetworkSelectionKey.networkHandle;
    }

    public final int hashCode() {
        // The same 31-multiplier chain, in field order. Ranks (1,0,0) with handle 5 give
        // ((1*31+0)*31+0)*31+5 = 29796.
        return Long.hashCode(this.networkHandle) + ((Integer.hashCode(this.ipv4ReadinessRank) + ((Integer.hashCode(this.generalPurposeRank) + (Integer.hashCode(this.physicalRank) * 31)) * 31)) * 31);
    }

    public final String toString() {
        int physicalRank = this.physicalRank;
        int generalPurposeRank = this.generalPurposeRank;
        int ipv4ReadinessRank = this.ipv4ReadinessRank;
        long networkHandle = this.networkHandle;
        StringBuilder sb = new StringBuilder("PhysicalNetworkSelectionKey(physicalRank=");
        sb.append(physicalRank);
        sb.append(", generalPurposeRank=");
        sb.append(generalPurposeRank);
        sb.append(", ipv4ReadinessRank=");
        sb.append(ipv4ReadinessRank);
        sb.append(", networkHandle=");
        sb.append(networkHandle);
        sb.append(")");
        return sb.toString();
    }
}
