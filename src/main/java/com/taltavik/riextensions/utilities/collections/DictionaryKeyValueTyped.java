/*
 * Adds only the two constructors, which pass straight to DictionaryKeyValue; all behaviour comes
 * from the parent's HashMap.
 */
package com.taltavik.riextensions.utilities.collections;

/**
 * The typed dictionary that purchases, counters and settings are kept in; it holds the same
 * HashMap as DictionaryKeyValue.
 */
public class DictionaryKeyValueTyped<K, V> extends DictionaryKeyValue<K, V> {

    public DictionaryKeyValueTyped() {
        super();
    }

    public DictionaryKeyValueTyped(int size) {
        super(size);
    }
}
