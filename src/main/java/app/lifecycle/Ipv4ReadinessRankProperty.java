/*
 * Singleton accessor that reads ipv4ReadinessRank from a PhysicalNetworkSelectionKey; it is the
 * third selector in compareTo, used after both earlier ranks tie.
 */
package app.lifecycle;

public final class Ipv4ReadinessRankProperty extends kotlin.jvm.internal.PropertyReference1Impl {
    public static final Ipv4ReadinessRankProperty INSTANCE = new Ipv4ReadinessRankProperty(PhysicalNetworkSelectionKey.class, "ipv4ReadinessRank", "getIpv4ReadinessRank()I", 0);

    public Ipv4ReadinessRankProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object obj) {
        // Boxes the int field. A non-key argument throws ClassCastException.
        return Integer.valueOf(((PhysicalNetworkSelectionKey) obj).ipv4ReadinessRank);
    }
}
