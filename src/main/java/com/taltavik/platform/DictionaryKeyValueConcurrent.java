/*
 * Thin wrapper over ConcurrentHashMap, so it can be shared between threads; like that map, it
 * throws NullPointerException on null keys or values.
 */
package com.taltavik.platform;

import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent<K,V> {
    public ConcurrentHashMap map;
    public boolean locked = false;

    public DictionaryKeyValueConcurrent() {
        map = new ConcurrentHashMap();
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
            map.put(key, value);
    }
    public Object remove(Object key) {
        return map.remove(key);
    }

    public String toString() {
        return map.toString();
    }

}
