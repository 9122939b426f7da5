/*
 * Stores objects in insertion order in an array that add extends in steps of four; get reads back
 * by position.
 */
package com.meldador.core;

public final class ObjectList {
    private int size;
    public Object[] elements;

    public ObjectList() {
        this(4);
    }

    private ObjectList(int initialCapacity) {
        this.elements = new Object[4];
    }

    public final int getSize() {
        return this.size;
    }

    public final Object add(Object o) {
        // Grow by four slots once the backing array is nearly full
        if (this.size >= this.elements.length - 1) {
            // With four slots and size 3 the array grows to eight, and the element lands at index
            // 3.
            int newLength = this.elements.length;
            newLength += 4;
            Object[] newElements = new Object[newLength];
            System.arraycopy(this.elements, 0, newElements, 0, this.elements.length);
            this.elements = null;
            this.elements = newElements;
        }

        this.elements[this.size] = o;
        ++this.size;
        return o;
    }

    public final Object get(int index) {
        // Only indices below size count; unused array slots beyond it throw too.
        if (index >= 0 && index < this.size) {
            return this.elements[index];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
}
