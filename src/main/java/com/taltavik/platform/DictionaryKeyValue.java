/*
 * Wraps a raw HashMap with casting accessors, helpers that return keys and values as arrays, and
 * debug printing. keys and keyIterator follow HashMap order, and sortedKeys uses natural order.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * HashMap wrapper; the type parameters are not checked on put, get casts to V. When permanent
 * is set, dispose does nothing.
 */
public class DictionaryKeyValue<K,V> {
    public HashMap map;
    public boolean permanent = false;

    public DictionaryKeyValue() {
        map = new HashMap();
    }

    public DictionaryKeyValue(int size) {
        map = new HashMap(size);
    }
    /**
     * After a dispose that is not blocked by permanent, the map is null, so any later call on it
     * throws NullPointerException.
     */
    public void dispose(){
        if(this.permanent)
            return;
        this.map = null;
        this.permanent = false;
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Shallow: the copy holds the same value objects and starts with permanent false.
     */
    public DictionaryKeyValue copy() {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        Iterator iterator = this.keyIterator();
        while (iterator.moveNext()) {
            Object key = iterator.getCurrent();
            dictionaryKeyValue.put(key, this.get(key));
        }
        return dictionaryKeyValue;
    }

    public V get(Object key) {
        return (V) map.get(key);
    }

    /**
     * Also returns the default when the key is present but maps to null.
     */
    public V getOrDefault(Object key, Object defaultVal) {
        Object obValue = map.get(key);
        if (obValue == null) return (V) defaultVal;
        return (V) obValue;
    }

    public Object[] keys() {
        Set set = map.keySet();
        java.util.Iterator iterator = set.iterator();
        Object[] keysFromMap = new Object[map.size()];

        int index = 0;
        while (iterator.hasNext()) {
            keysFromMap[index++] = iterator.next();
        }

        return keysFromMap;
    }
    /**
     * TreeMap sorts by natural order, so keys must be mutually Comparable and not null, or the
     * constructor throws.
     */
    public Object[] sortedKeys() {
        Map treeMap = new TreeMap(map);
        Set set = treeMap.keySet();
        java.util.Iterator iterator = set.iterator();
        Object[] keysFromMap = new Object[treeMap.size()];

        int index = 0;
        while (iterator.hasNext()) {
            keysFromMap[index++] = iterator.next();
        }

        return keysFromMap;
    }

    public Object[] values() {
        java.util.Collection<Object> collection = map.values();
        java.util.Iterator iterator = collection.iterator();
        Object[] valuesFromMap = new Object[map.size()];
        int index = 0;
        while (iterator.hasNext()) {
            // Grows by one if iteration yields more values than size reported.
            if(index >= valuesFromMap.length){
                valuesFromMap = Utility.growObjectArray(valuesFromMap, 1);
            }
            valuesFromMap[index++] = iterator.next();
        }

        return valuesFromMap;
    }
    public Iterator keyIterator() {
        return new Iterator(map.keySet().iterator());
    }

    public void printEntries(){
        Object[] keyss = this.keys();
        for (int i = 0; i < keyss.length; i++) {
            Object key = keyss[i];
            Object value = this.get(key);
            // Logs each entry at level 1 as key ==> value.
            Debug.logWithLevel(key + " ==> " + value, (short) 1);
        }
    }
    public void put(Object key, Object value) {
            map.put(key, value);
    }
    public V remove(Object key) {
        return (V) map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public String toString() {
        return map.toString();
    }

}
