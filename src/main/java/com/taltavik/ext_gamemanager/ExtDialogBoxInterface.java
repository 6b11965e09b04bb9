/*
 * Declares a single no-argument callback for reacting to a dialog action.
 */
package com.taltavik.ext_gamemanager;

public interface ExtDialogBoxInterface{
    void onDialogAction();
}
