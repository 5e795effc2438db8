/*
 * Singleton accessor that reads generalPurposeRank from a PhysicalNetworkSelectionKey; compareTo
 * consults it only after physicalRank ties.
 */
package app.lifecycle;

public final class GeneralPurposeRankProperty extends h4.k_2 {
    public static final GeneralPurposeRankProperty INSTANCE = new GeneralPurposeRankProperty(PhysicalNetworkSelectionKey.class, "generalPurposeRank", "getGeneralPurposeRank()I", 0);

    public GeneralPurposeRankProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object j(Object obj) {
        // Boxes the int field. Passing any other type throws ClassCastException at the cast.
        return Integer.valueOf(((PhysicalNetworkSelectionKey) obj).generalPurposeRank);
    }
}
