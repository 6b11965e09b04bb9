/*
 * Holds two shared static dictionaries, activeScales and activeDurations, and no methods.
 */
package com.taltavik.platform;

public class SlowMotionManager {

    public static DictionaryKeyValue activeScales = new DictionaryKeyValue();
    public static DictionaryKeyValue activeDurations = new DictionaryKeyValue();

}
