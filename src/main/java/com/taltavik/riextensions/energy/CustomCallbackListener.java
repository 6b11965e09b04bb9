/*
 * Declares a single no-argument callback method for listeners to implement.
 */
package com.taltavik.riextensions.energy;

public interface CustomCallbackListener {
    void onCallback();
}
