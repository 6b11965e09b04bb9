/*
 * Holds objects in an untyped java.util.ArrayList and forwards each operation to it; size and
 * count both return the element count.
 */
package com.taltavik.platform;

import java.util.Arrays;

/**
 * Wrapper around java.util.ArrayList. The type parameter is not checked on add; get casts to T.
 */
public class ArrayList<T> {
    public java.util.ArrayList items;

    /**
     * Adds each element in array order; a null array throws.
     */
    public ArrayList(Object[] items) {
        this.items = new java.util.ArrayList();
        for (int i = 0; i < items.length; i++) {
            add(items[i]);
        }
    }

    public ArrayList() {
        this.items = new java.util.ArrayList();
    }
    public ArrayList(int size) {
        this.items = new java.util.ArrayList(size);
    }

    public void addAll(Object[] objects){
        this.items.addAll(Arrays.asList(objects));
    }

    public void add(Object item) {
        items.add(item);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public T get(int index) {
        return (T) items.get(index);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public Iterator iterator() {
        return new Iterator(items.iterator());
    }

    public int size() {
        return count();
    }

    public void clear() {
        items.clear();
    }

    /**
     * item is typed Object, so an Integer argument removes that value, not the element at that
     * index; use removeAt for positions.
     */
    public void remove(Object item) {
        items.remove(item);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public void insert(int index, Object item) {
        items.add(index, item);
    }

    public int count() {
        return items.size();
    }

    /**
     * Copies into a String array, so every element must be a String or System.arraycopy throws
     * ArrayStoreException.
     */
    public Object[] toArray() {
        Object[] arr = items.toArray();
        String[] str = new String[arr.length];
        System.arraycopy(arr, 0, str, 0, arr.length);
        return str;
    }

    public String toString() {
        return items.toString();
    }
}
