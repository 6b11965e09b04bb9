/*
 * A single no-argument callback invoked for the exit request.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Told when a push message asks the game to exit.
 */
public interface PushMessageExitListener {
    void onExit();
}
