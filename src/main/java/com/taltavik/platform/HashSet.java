/*
 * Wraps a java.util.HashSet of untyped items, exposing adding, clearing, size and iteration
 * through the package's own Iterator type.
 */
package com.taltavik.platform;

public class HashSet<T> {
    public boolean initialized = false;
    public java.util.HashSet set = new java.util.HashSet();

    public boolean add(Object item) {
        return set.add(item);
    }

    public void clear() {
        set.clear();
    }

    public int size() {
        return set.size();
    }

    public Iterator iterator() {
        return new Iterator(set.iterator());
    }
}
