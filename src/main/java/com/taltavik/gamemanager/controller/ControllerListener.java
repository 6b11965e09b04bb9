/*
 * Receives the active controller's actions: press, release and hold each carry an action and a
 * point, and onStarted reports that a controller started.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

public interface ControllerListener {
    void onActionPressed(AG2Action action, float x, float y);
    void onActionReleased(AG2Action action, float x, float y);
    void onActionHeld(AG2Action action, float x, float y);
    void onStarted();
}
