package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Interface for listening to events of a GUI object
 */
public interface GUIObjectEventListener {
    /**
     * Called when the GUI object is pressed
     * @param object the object the event listener is added to
     */
    public boolean onPressed  (GUIObject object);

    /**
     * Called when the GUI object is released
     * @param object the object the event listener is added to
     */
    public boolean onReleased (GUIObject object);
}
