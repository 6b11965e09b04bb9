/*
 * Sign-in reaches the UI as a start with its time-out, a completion flag with cancellation, and
 * the user's data and picture.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

/**
 * Progress of a cloud sign-in, for the game's UI.
 */
public interface SignInListener {
    void onRequestStarted(float timeOutSeconds);

    void onSignInComplete(boolean status, boolean wasCancelled);

    void onUserDataReceived(HashMap userData, Texture displayPicture);
}
