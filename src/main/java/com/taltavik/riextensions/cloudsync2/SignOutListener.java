/*
 * Sign-out reports a start with its time-out in seconds, then a success flag.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Progress of a cloud sign-out, for the game's UI.
 */
public interface SignOutListener {
    void onRequestStarted(float timeOutSeconds);

    void onSignOutComplete(boolean status);
}
