/*
 * A window of length elements starting at offset in a parent ImmutableList; reads go through the
 * parent, so no elements are copied.
 */
package app.core;

import app.core.T5;

public final class ImmutableSubList extends ImmutableList {
    public final ImmutableList parent;
    public final transient int offset;
    public final transient int length;

    public ImmutableSubList(ImmutableList parent, int offset, int length) {
        super();
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int c() {
        // Both c and d add this window's offset to the parent's d value: with a parent d of 4,
        // offset 2 and length 3 they give 9 and 6.
        return parent.d() + offset + length;
    }

    @Override
    public final int d() {
        return parent.d() + offset;
    }

    @Override
    public final Object[] e() {
        return parent.e();
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        T5.b(fromIndex, toIndex, length);
        // Bounds are checked against this window's length and then shifted into parent positions,
        // so fromIndex 1 on offset 5 asks the parent for index 6.
        int base = offset;
        return parent.subList(fromIndex + base, toIndex + base);
    }

    @Override
    public final Object get(int index) {
        T5.a(index, length);
        int shifted = index + offset;
        return parent.get(shifted);
    }

    @Override
    public final int size() {
        return length;
    }
}
