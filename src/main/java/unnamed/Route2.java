package unnamed;

import java.util.NoSuchElementException;

// Simplified Java.Util.Vector
public final class Route2 {

    /**
     * The current actual number of elements in this vector.
     */
    public int size;

    /**
     * The elements
     */
    private Object[] elements;

    /**
     * The amount by which the capacity of the vector is automatically
     * incremented when its size becomes greater than its capacity. If the
     * capacity increment is less than or equal to zero, the capacity of the
     * vector is doubled each time it needs to grow. This field is set when the
     * vector is created.
     */
    private int capacityIncrement;

    /**
     * Constructs an empty vector with the specified initial capacity and with
     * its capacity increment equal to zero.
     *
     * @param initialCapacity the initial capacity of the vector
     *
     * @throws IllegalArgumentException if the specified initial capacity is
     * negative
     */
    private Route2(int initialCapacity, int notSupportedEverFlag) {
        // An increment of zero means capacity doubles on growth.
        super();
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        this.elements = new Object[initialCapacity];
        this.capacityIncrement = 0;
    }

    public Route2(int DefaultSize) {
        this(DefaultSize, 0);
    }

    public Route2() {
        this(64);
    }

    /**
     * Wraps the given array directly with size 0; copy sets the size afterwards.
     */
    private Route2(Object[] elements) {
        this.elements = elements;
    }

    /**
     * Trims the capacity of this {@code Vector} instance to be the list's
     * current size. An application can use this operation to minimize the
     * storage of an {@code Vector} instance.
     */
    public final void trimToSize() {
        int len = this.elements.length;
        // Trimming an empty list leaves capacity 0; ensureCapacity then grows to the requested
        // minimum.
        if (size < len) {
            Object[] tmp = this.elements;
            this.elements = new Object[size];
            System.arraycopy(tmp, 0, this.elements, 0, size);
        }
    }

    /**
     * Increases the capacity of this vector to ensure that it
     * can hold at least the number of components specified by the minimum
     * capacity argument.
     * <p>
     * The size of the new data array
     * will be the old size plus {@code capacityIncrement}, unless the value of
     * {@code capacityIncrement} is less than or equal to zero, in which case
     * the new capacity will be twice the old capacity; but if this new size
     * is still smaller than {@code minCapacity}, then the new capacity will be
     * {@code minCapacity}.
     *
     * @param minCapacity the desired minimum capacity
     */
    private void ensureCapacity(int minCapacity) {
        int length = this.elements.length;
        Object[] old = this.elements;
        // With increment 0, 64 becomes 128. Doubling 0, or an overflow to a negative value, falls
        // back to minCapacity.
        int newCapacity = (capacityIncrement <= 0)
                ? length << 1
                : length + capacityIncrement;
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        this.elements = new Object[newCapacity];
        System.arraycopy(old, 0, this.elements, 0, this.size);
    }

    public final int getSize() {
        return this.size;
    }

    public final boolean isEmpty() {
        if (this.size == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean contains(Object elem) {
        if (indexOf(elem, 0) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    private int indexOf(Object elem, int index) {
        // null is matched by identity; other values use elem.equals.
        if (elem == null) {
            for (int i = 0; i < size; i++) {
                if (elements[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (elem.equals(elements[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final Object get(int i) {
        // Bounded by capacity, not by size; slots at or past size hold null or older entries.
        return this.elements[i];
    }

    public final Object firstElement() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        return elements[0];
    }

    public final Object lastElement() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        return elements[size - 1];
    }

    public final void setElementAt(Object obj, int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
        elements[index] = obj;
    }

    public final void removeElementAt(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // j is the count of elements after index: removing index 1 of 5 shifts 3.
        int j = size - index - 1;
        if (j > 0) {
            System.arraycopy(elements, index + 1, elements, index, j);
        }
        size--;
        elements[size] = null; /* to let gc do its work */
    }

    public final void insertElementAt(Object obj, int index) {
        int newSize = size + 1;
        // index == size appends. A negative index fails in arraycopy, with size unchanged.
        if (index >= newSize) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + size);
        }
        if (newSize > elements.length) {
            ensureCapacity(newSize);
        }
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = obj;
        size++;
    }

    /**
     * Adds the specified component to the end of this vector, increasing its
     * size by one. The capacity of this vector is increased if its size becomes
     * greater than its capacity.
     *
     * @param o
     */
    public final void addElement(Object o) {
        int newSize = size + 1;
        if (newSize > elements.length) {
            ensureCapacity(newSize);
        }
        elements[size++] = o;
    }

    /**
     * Removes the first (lowest-indexed) occurrence of the argument from this
     * vector. If the object is found in this vector, each component in the
     * vector with an index greater or equal to the object's index is shifted
     * downward to have an index one smaller than the value it had previously;
     * the size of this vector is decreased by {@code 1}.
     *
     * @param obj
     * @return true if the object was found and removed
     */
    public final boolean removeElement(Object obj) {
        int i = indexOf(obj, 0);
        if (i >= 0) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    /**
     * Removes all of the elements from this vector. Above 1000 elements
     * the storage is replaced by a fresh one.
     */
    public final void clearAndShrink() {
        // A list above 1000 elements gets a fresh array of 64. Smaller ones keep their array, and
        // old references stay in it until overwritten.
        if (size > 1000) {
            reallocate();
        } else {
            size = 0;
        }
    }

    public final void reallocate() {
        elements = new Object[64];
        size = 0;
    }

    public final void add(Object o) {
        addElement(o);
    }

    public final void insertAt(Object obj, int index) {
        insertElementAt(obj, index);
    }

    public final void removeAt(int index) {
        removeElementAt(index);
    }

    public final boolean remove(Object obj) {
        return removeElement(obj);
    }

    public final void clear() {
        clearAndShrink();
    }

    /** A copy holding exactly the current elements. */
    public final Object[] toArray() {
        Object[] result = new Object[size];
        System.arraycopy(elements, 0, result, 0, size);
        return result;
    }

    /** Sorts the elements by their text, in ascending order (insertion sort). */
    public final void sort() {
        for (int i = 1; i < size; i++) {
            Object o = elements[i];
            String key = String.valueOf(o);
            int j = i - 1;
            while (j >= 0 && String.valueOf(elements[j]).compareTo(key) > 0) {
                elements[j + 1] = elements[j];
                j--;
            }
            elements[j + 1] = o;
        }
    }

    public final Object[] getElements() {
        // This is the backing array itself, sized by capacity; only the first size entries are
        // current.
        return elements;
    }

    /*
     ** Must be called from a synchronized block
     */
    public final Object copy() {
        // Shallow copy with the same capacity; both lists share the element objects.
        Route2 result = new Route2(new Object[elements.length]);
        result.size = this.size;
        System.arraycopy(elements, 0, result.elements, 0, elements.length);
        return result;
    }
}
