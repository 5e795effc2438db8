/*
 * Bidirectional cursor over an ImmutableList that reads elements through get. The size is captured
 * at construction and bounds hasNext from then on. The index sits between elements: next returns
 * the element at the index and then advances, while previous steps back first and then returns.
 * add and set throw, since the list cannot change.
 */
package app.core;

import app.core.T5;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class IndexedListIterator extends f2.m_2 implements ListIterator {
    public final int size;
    public int index;
    public final ImmutableList list;

    public IndexedListIterator(ImmutableList list, int index) {
        super(1);
        // An index equal to size is accepted and places the cursor after the last element.
        int size = list.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(T5.d("index", index, size));
        }
        this.size = size;
        this.index = index;
        this.list = list;
    }

    public final Object elementAt(int index) {
        return list.get(index);
    }

    @Override
    public final void add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return elementAt(index++);
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return elementAt(--index);
    }

    @Override
    public final int previousIndex() {
        // At the start this is -1, as the ListIterator contract requires.
        return index - 1;
    }

    @Override
    public final void set(Object o) {
        throw new UnsupportedOperationException();
    }
}
