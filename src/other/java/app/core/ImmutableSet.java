/*
 * Base for immutable sets that compares equal to any Set with the same size whose elements it all
 * contains, and that takes its hash code from SetHashing.
 */
package app.core;

import java.util.Set;

public abstract class ImmutableSet extends ImmutableCollection implements Set {

    public transient ImmutableList asList;

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (this != object) {
            // A non-Set argument, including null, falls through to false.
            if (object instanceof Set) {
                Set set = (Set) object;
                try {
                    if (size() == set.size()) {
                        if (containsAll(set)) {
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                } catch (ClassCastException e2) {
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return SetHashing.hashCodeOf(this);
    }
}
