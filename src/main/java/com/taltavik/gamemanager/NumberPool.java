package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * Hands out the given items in random order; once all are taken the pool
 * can refill itself from the original items.
 */
public class NumberPool<T> {

    public ArrayList freeObjects;
    public Object items[];
    public boolean autoRefill;
    public boolean isClearing = false;

    /**
     * Refills by default once empty.
     */
    public NumberPool(Object[] items) {
        this(items, true);
    }

    public NumberPool(Object[] items, boolean autoRefill)
    {
        this.items = items;
        this.autoRefill = autoRefill;
        refill();

    }


    /**
     * Obtains an instance. Returns null if there is none available.
     */
    @SuppressWarnings("unchecked")
    public T acquire() {
        // Without autoRefill, an emptied pool keeps returning null.
        if (freeObjects.count() == 0) {
            return null;
        } else {
            int i = PlatformService.randomIntBelow(freeObjects.count());
            Object n = freeObjects.get(i);
            freeObjects.removeAt(i);

            if (freeObjects.count() == 0 && autoRefill)
                refill();
            return (T) n;
        }
    }

    /**
     * Adds all items again without clearing first, so calling it on a non-empty pool makes
     * duplicates and raises their odds.
     */
    public final void refill() {
        if (freeObjects == null)
            freeObjects = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) //add nodes in free list
            freeObjects.add(items[i]);
    }

    public String toString()
    {
        return freeObjects.toString();
    }
}
