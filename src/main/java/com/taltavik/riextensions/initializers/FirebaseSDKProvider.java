/*
 * Adapts the FirebaseSDKInterface contract to static wrapper calls for analytics and Crashlytics,
 * and keeps no state of its own. Asynchronous results reach the caller through
 * TaskCompletionCallback. The messaging token arrives wrapped in a one-element array, while the
 * app instance id arrives as a plain string. getRemoteString never calls Firebase and answers from
 * a fixed switch.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.firebasesdkwrapper.FirebaseAnalyticsWrapper;
import com.taltavik.firebasesdkwrapper.FirebaseCrashlyticsWrapper;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;

public class FirebaseSDKProvider implements FirebaseSDKInterface {
    @Override
    public void logEvent(String eventName, Bundle bundle) {
        FirebaseAnalyticsWrapper.logEvent(eventName, bundle);
    }

    @Override
    public void setUserProperty(String keyName, String value) {
        FirebaseAnalyticsWrapper.setUserProperty(keyName, value);
    }

    @Override
    public void initialize(Context context) {
        FirebaseAnalyticsWrapper.init(context);
    }

    @Override
    public void fetchMessagingToken(final TaskCompletionCallback callback) {
        // The callback always gets a one-element array, holding null on failure.
        FirebaseAnalyticsWrapper.generateMessagingToken(task -> {
            if (!task.isSuccessful()) {
                callback.onFailure(new String[]{null});
                return;
            }
            String token = task.getResult();
            callback.onSuccess(new String[]{token});
        });
    }

    @Override
    public void setAnalyticsEnabled(boolean enable) {
        FirebaseAnalyticsWrapper.setMessagingConsent(enable);
    }

    @Override
    public void setCrashlyticsEnabled(boolean enable) {
        FirebaseCrashlyticsWrapper.setConsent(enable);
    }

    @Override
    public void recordException(Throwable throwable) {
        FirebaseCrashlyticsWrapper.recordException(throwable);
    }

    @Override
    public boolean isFeatureEnabled(boolean isAnalytics) {
        return FirebaseAnalyticsWrapper.setConsent(isAnalytics);
    }

    @Override
    public void signIn(final TaskCompletionCallback callback) {
        FirebaseAnalyticsWrapper.getAppInstanceID(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Exception.getMessage can return null, so onFailure may receive null here.
                callback.onFailure(e.getMessage());
            }
        });
    }

    @Override
    public void setUserId(String email) {
        FirebaseCrashlyticsWrapper.log(email);
    }

    @Override
    public String getRemoteString(String param_name) {
        // Only "param_value" maps to "value", and every other name comes back unchanged:
        // "level_cap" returns "level_cap". A null name throws NullPointerException, because a
        // switch on a null String does.
        switch (param_name) {
            case "param_value":
                return "value";
        }
        return param_name;
    }
}
