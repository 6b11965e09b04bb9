/*
 * Forwards each operation to one public HashMap, which callers can also reach directly through the
 * map field. The wrapper adds no checks of its own, so null keys and values, duplicates and
 * iteration order all follow HashMap.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Typed HashMap wrapper used across the extension library. keys() and values() return copies, so
 * the map can be changed while they are walked.
 */
public class DictionaryKeyValue<K, V> {
    public HashMap<K, V> map;

    public DictionaryKeyValue() {
        map = new HashMap<>();
    }

    /**
     * size is only the HashMap's initial capacity, not a limit, and the map still grows past it.
     */
    public DictionaryKeyValue(int size) {
        map = new HashMap<>(size);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    /**
     * Copies the entries of other into this map and replaces the value of any key already present;
     * other is left unchanged.
     */
    public void putAll(DictionaryKeyValue<? extends K, ? extends V> other) {
        map.putAll(other.map);
    }

    public V get(Object key) {
        return map.get(key);
    }

    /**
     * A key stored with a null value also returns the default.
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

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    /**
     * Unlike keys() and values(), this is the map's live view: changes made through it alter the
     * map, and changing the map outside it during a walk can make HashMap's iterator throw
     * ConcurrentModificationException.
     */
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    public String toString() {
        return map.toString();
    }
}
