/*
 * Holds a boolean that reads as defaultValue until setValue stores one; the first getValue with
 * nothing set stores the default and marks hasValue.
 */
package com.taltavik.newgameproject;

public class RemoteConfigBoolean {
    public boolean value;
    public boolean hasValue;
    public boolean defaultValue;
    public boolean initialValue;

    public RemoteConfigBoolean(boolean defaultValue) {
        this.defaultValue = defaultValue;
        initialValue = defaultValue;
    }

    public final void setValue(boolean value) {
        this.value = value;
        this.hasValue = true;
    }

    public boolean getValue() {
        if (!hasValue) setValue(defaultValue);
        return value;
    }

}
