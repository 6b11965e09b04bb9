/*
 * Callback that takes the dialog id, the pressed button's index and extra callbacks.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * Told which button of a dialog was pressed (which is its index).
 */
public interface DialogboxListener {
    void onButtonClicked(int id, int which, Runnable[] extraCallback);
}
