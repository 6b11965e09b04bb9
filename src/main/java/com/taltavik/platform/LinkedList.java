/*
 * Wraps a java.util.LinkedList and can defer additions. Between beginBuffering and flushPending,
 * add collects objects in pendingAdds instead of items, so the list can be walked while new
 * entries are queued. Only add is deferred; insert and the removals change items at once.
 */
package com.taltavik.platform;

import java.util.ListIterator;

public class LinkedList<T> {

    public boolean dirty = false;
    public java.util.LinkedList items = new java.util.LinkedList();
    public boolean buffering = false;
    public java.util.ArrayList pendingAdds;

    public void add(Object obj) {
        if (buffering) {
            pendingAdds.add(obj);
        } else {
            items.add(obj);
        }
    }

    public void insert(int i, Object obj) {
        items.add(i, obj);
    }

    public T get(int i) {
        return (T) items.get(i);
    }

    public T getFirst() {
        return (T) items.getFirst();
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    public ListIterator listIterator() {
        return items.listIterator();
    }

    public void remove(Object item) {
        items.remove(item);
    }

    public void removeAt(int index) {
        items.remove(index);
    }


    /**
     * Appends the queued objects in the order they were added. Without an earlier beginBuffering,
     * pendingAdds is null and the append fails; the error is printed and buffering still ends.
     */
    public void flushPending() {
        buffering = false;
        try {
            items.addAll(pendingAdds);
        }catch (Exception e){
            e.printStackTrace();
        }
        pendingAdds = null;
    }

    /**
     * A second call before flushPending discards the objects queued so far.
     */
    public void beginBuffering() {
        buffering = true;
        pendingAdds = new java.util.ArrayList();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
