/*
 * Only the constructor differs: it swaps the inherited map for a LinkedHashMap, so every other
 * behaviour comes from DictionaryKeyValue.
 */
package com.taltavik.platform;

import java.util.LinkedHashMap;

/**
 * DictionaryKeyValue that keeps its entries in insertion order, so keys(), values() and the key
 * iterator list them in the order they were first put.
 */
public class LinkedDictionaryKeyValue<K, V> extends DictionaryKeyValue<K, V> {

    public LinkedDictionaryKeyValue() {
        map = new LinkedHashMap();
    }
}
