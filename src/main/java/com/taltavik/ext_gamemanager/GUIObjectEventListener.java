/*
 * Both callbacks receive the GUIObject concerned, so one listener can serve several objects.
 */
package com.taltavik.ext_gamemanager;

/**
 * Told when an animated GUI object has been pressed and when its exit animation has finished.
 */
public interface GUIObjectEventListener {
    void onPressed(GUIObject guiObject);

    void onExited(GUIObject guiObject);
}
