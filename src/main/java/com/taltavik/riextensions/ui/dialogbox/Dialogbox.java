/*
 * One-method contract for displaying a native dialog that is already built.
 */
package com.taltavik.riextensions.ui.dialogbox;

/**
 * A native dialog with buttons.
 */
public interface Dialogbox {
    void show();
}
