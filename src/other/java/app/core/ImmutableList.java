/*
 * Read-only random-access List base: subclasses supply size and get, and the search, equality,
 * hashing, copying and iteration methods here are built on those two calls. Mutating methods throw
 * UnsupportedOperationException. Sublists are ImmutableSubList views over the same elements, and
 * iteration goes through IndexedListIterator, with one shared iterator returned for empty lists.
 */
package app.core;

import app.core.B_2;
import app.core.K_2;
import app.core.Q5;
import app.core.T5;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends B_2 implements List, RandomAccess {
    /**
     * Returned by listIterator for any empty list; it is built at index 0 over K_2.V, the same
     * list subList returns for a zero-length range.
     */
    public static final IndexedListIterator EMPTY_ITERATOR =
            new IndexedListIterator(K_2.V, 0);

    @Override
    public final void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int b(Object[] dest, int offset) {
        // Copies elements into dest from offset and returns the index just past the last one
        // written, so dest needs room for size elements: size 3 at offset 2 fills slots 2 to 4 and
        // returns 5.
        int size = size();
        for (int index = 0; index < size; index++) {
            dest[offset + index] = get(index);
        }
        return offset + size;
    }

    @Override
    public final boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if (o instanceof List) {
                List list = (List) o;
                int size = size();
                if (size == list.size()) {
                    // Sizes already match here; random-access lists are compared by index, others
                    // through parallel iterators, and equality needs every pair to pass Q5.a and
                    // both iterators to run out together.
                    if (list instanceof RandomAccess) {
                        for (int i = 0; i < size; i++) {
                            if (!Q5.a(get(i), list.get(i))) {
                                return false;
                            }
                        }
                        return true;
                    }
                    IndexedListIterator thisIterator = listIterator(0);
                    Iterator iterator = list.iterator();
                    do {
                        if (!thisIterator.hasNext()) {
                            return !iterator.hasNext();
                        }
                    } while (iterator.hasNext()
                            && Q5.a(thisIterator.next(), iterator.next()));
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        T5.b(fromIndex, toIndex, size());
        int newSize = toIndex - fromIndex;
        // A full range returns this list itself and an empty range returns K_2.V, so only proper
        // slices allocate a view.
        if (newSize == size()) {
            return this;
        }
        if (newSize == 0) {
            return K_2.V;
        }
        return new ImmutableSubList(this, fromIndex, newSize);
    }

    @Override
    public final IndexedListIterator listIterator(int index) {
        int size = size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(T5.d("index", index, size));
        }
        // The index is checked before this shortcut, so listIterator(1) on an empty list still
        // throws.
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new IndexedListIterator(this, index);
    }

    @Override
    public final int hashCode() {
        int size = size();
        int hash = 1;
        for (int index = 0; index < size; index++) {
            // Uses the List contract's 31-multiplier formula so equal lists hash alike; a null
            // element would throw here, and indexOf and lastIndexOf return -1 for null without
            // searching.
            hash = hash * 31 + get(index).hashCode();
        }
        return hash;
    }

    @Override
    public final int indexOf(Object o) {
        if (o == null) {
            return -1;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o == null) {
            return -1;
        }
        for (int i = size() - 1; i >= 0; i--) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
