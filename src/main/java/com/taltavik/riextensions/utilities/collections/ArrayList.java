/*
 * Thin wrapper that forwards every operation to a public java.util.ArrayList, so code may also
 * reach items directly.
 */
package com.taltavik.riextensions.utilities.collections;

/**
 * Typed list wrapper used across the extension library.
 */
public class ArrayList<T> {
    public java.util.ArrayList<T> items;

    public ArrayList() {
        items = new java.util.ArrayList<>();
    }

    public ArrayList(ArrayList<? extends T> other) {
        // Copies the element references into a new list; the elements themselves are shared.
        items = new java.util.ArrayList<>(other.items);
    }

    public void add(T item) {
        items.add(item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    /**
     * Removes the first equal element and reports whether one was found.
     */
    public boolean remove(Object item) {
        return items.remove(item);
    }

    /**
     * Java picks this overload for an int argument, so remove(3) drops position 3; pass an Integer
     * object to remove by value.
     */
    public T remove(int index) {
        return items.remove(index);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Copies into a String array (the lists turned into arrays hold text lines), so a non-String
     * element throws ArrayStoreException.
     */
    public Object[] toArray() {
        return items.toArray(new String[0]);
    }

    public String toString() {
        return items.toString();
    }
}
