/*
 * Singleton accessor that reads generalPurposeRank from a PhysicalNetworkSelectionKey; compareTo
 * consults it only after physicalRank ties.
 */
package app.lifecycle;

public final class GeneralPurposeRankProperty extends kotlin.jvm.internal.PropertyReference1Impl {
    public static final GeneralPurposeRankProperty INSTANCE = new GeneralPurposeRankProperty(PhysicalNetworkSelectionKey.class, "generalPurposeRank", "getGeneralPurposeRank()I", 0);

    public GeneralPurposeRankProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object obj) {
        // Boxes the int field. Passing any other type throws ClassCastException at the cast.
        return Integer.valueOf(((PhysicalNetworkSelectionKey) obj).generalPurposeRank);
    }
}
