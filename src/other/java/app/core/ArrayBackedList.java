/*
 * Immutable list over the first length slots of an array it does not copy, so later writes to that
 * array show through.
 */
package app.core;

import java.util.Objects;

public final class ArrayBackedList extends ImmutableList {

    /**
     * One shared empty instance, so empty lists need no new allocation.
     */
    public static final ArrayBackedList EMPTY = new ArrayBackedList(new Object[0], 0);
    public final transient Object[] array;
    public final transient int length;

    public ArrayBackedList(Object[] elements, int count) {
        this.array = elements;
        this.length = count;
    }

    @Override
    public final int copyIntoArray(Object[] target, int offset) {
        // Copies exactly length elements and returns the next free index. For example, offset 3
        // with length 2 returns 5.
        System.arraycopy(this.array, 0, target, offset, this.length);
        return offset + this.length;
    }

    @Override
    public final Object get(int i) {
        // Indices are checked against length, not the array size. A null slot throws instead of
        // being returned.
        Indexes.checkIndex(i, this.length);
        Object obj = this.array[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int getOffset() {
        // Elements always start at array[0].
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final int sizeInternal() {
        return this.length;
    }
}
