// Stand-in for the Facebook SDK's LoginManager (no registry serves the Facebook SDK as a jar).
// There is no Facebook app or login page behind it: every login ends in an error reported to the
// registered callback, and nobody is signed in.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ProfileManager;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        if (target != null) {
            target.onError(new FacebookException("Facebook login is not available on this device"));
        }
    }

    public void logOut() {
        // Only the profile is cleared here; the Facebook SDK's logOut also clears the current
        // access token.
        ProfileManager.getInstance().setCurrentProfile(null);
    }
}
