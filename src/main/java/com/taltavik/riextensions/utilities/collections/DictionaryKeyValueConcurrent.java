/*
 * Forwards each call to one public ConcurrentHashMap, so a single call can come from any thread. A
 * get followed by a put is still two separate steps that another thread can run between.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe dictionary for data shared with worker threads. ConcurrentHashMap rejects null keys
 * and null values.
 */
public class DictionaryKeyValueConcurrent<K, V> {
    public ConcurrentHashMap<K, V> map;

    public DictionaryKeyValueConcurrent() {
        map = new ConcurrentHashMap<>();
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    /**
     * A null key makes map.get throw NullPointerException. Stored values are never null, so a null
     * result here always means the key is absent.
     */
    public V getOrDefault(Object key, V defaultValue) {
        V value = map.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public String toString() {
        return map.toString();
    }
}
