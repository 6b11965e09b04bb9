/*
 * Pools pre-created instances in lists keyed by their Class. Instances are made by reflection with
 * the no-argument constructor. obtain takes from the front of a list, and release appends to the
 * back, so instances are handed out in turn. For example, preallocate(Foo, 3) gives a pool size of
 * 3, obtain brings it to 2, release brings it back to 3, and trimPool(Foo, 5) empties it.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ObjectPool
{
    public DictionaryKeyValue pools = new DictionaryKeyValue();
    public boolean isDeallocating = false;

    /**
     * After this, pools is null, and every method that reads pools depends on it.
     */
    public void deallocatePools()
    {
        if(isDeallocating)
            return;

        isDeallocating = true;

        pools.clear();
        pools.dispose();
        pools = null;
        isDeallocating = false;
    }

    public void preallocate(Class type, int count) throws IllegalAccessException, InstantiationException
    {
        addInstances(type, count);
    }

    public final void addInstance(Class type) throws IllegalAccessException, InstantiationException
    {
        // type.newInstance needs an accessible no-argument constructor; otherwise the checked
        // exceptions declared here propagate. The pool list is created on the first instance.
        Object instance = type.newInstance();
        if (pools.get(type) == null)
            pools.put(type, new ArrayList());

        ((ArrayList)pools.get(type)).add(instance);
    }

    public final void addInstances(Class type, int count) throws IllegalAccessException, InstantiationException
    {
        for (int i = 0; i < count; i++)
        {
            addInstance(type);
        }
    }

    public final void removeInstance(Class type)
    {
        // Expects a pool for type to exist already; an empty pool simply returns.
        ArrayList poolArr = (ArrayList)pools.get(type);

        if (poolArr.count() == 0)
            return;

        poolArr.removeAt(0);
    }

    public final void removeInstances(Class type, int count)
    {
        for (int i = 0; i < count; i++)
        {
            removeInstance(type);
        }
    }

    public int getPoolSize(Class type)
    {
        ArrayList poolArr = (ArrayList)pools.get(type);
        return poolArr.count();
    }

    public Object obtain(Class type)
    {
        if (pools.get(type) != null)
        {
            ArrayList poolArr = (ArrayList)pools.get(type);
            if (poolArr.count() == 0)
                return null;

            Object obtainedInstance = poolArr.get(0);
            ((ArrayList)pools.get(type)).removeAt(0);
            return obtainedInstance;
        }

        return null;
    }

    public void release(Object instance)
    {
        Class type = instance.getClass();

        // An instance whose exact runtime class has no pool is not stored; a subclass instance
        // goes to its own class's pool, not its parent's.
        if (pools.get(type) != null)
        {
            ((ArrayList)pools.get(type)).add(instance);
        }
    }

    public void trimPool(Class type, int count)
    {
        // Removes from the front of the pool, and stops removing once the pool is empty.
        removeInstances(type, count);
    }
}
