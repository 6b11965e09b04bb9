/*
 * Adapts a java.util.Iterator to a moveNext/getCurrent style. moveNext advances and stores the
 * element in current, and at the end returns false without clearing it. getCurrent returns null
 * before the first successful moveNext.
 */
package com.taltavik.platform;

public class Iterator<E> {
    public java.util.Iterator iterator;
    public Object current;
    public boolean started = false;

    public Iterator(java.util.Iterator iterator) {
        this.iterator = iterator;
    }

    public E getCurrent() {
        return (E) current;
    }

    public boolean moveNext() {
        if (iterator.hasNext()) {
            current = iterator.next();
            return true;
        }
        return false;
    }

    /**
     * Removes the element last returned by moveNext from the underlying collection.
     */
    public void remove() {
        iterator.remove();
    }

}
