/*
 * Singleton accessor that reads physicalRank from a PhysicalNetworkSelectionKey; it is the first
 * of the four selectors that compareTo walks.
 */
package app.lifecycle;

public final class PhysicalRankProperty extends kotlin.jvm.internal.PropertyReference1Impl {
    public static final PhysicalRankProperty INSTANCE = new PhysicalRankProperty(PhysicalNetworkSelectionKey.class, "physicalRank", "getPhysicalRank()I", 0);

    public PhysicalRankProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object obj) {
        // Boxes the int field. Any argument that is not a selection key fails the cast with
        // ClassCastException.
        return Integer.valueOf(((PhysicalNetworkSelectionKey) obj).physicalRank);
    }
}
