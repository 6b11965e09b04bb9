/*
 * Static pass-throughs to Firebase Analytics and Firebase Messaging. init must run first, because
 * logEvent, setConsent, setUserProperty and getAppInstanceID all call through the static
 * FirebaseAnalytics field it sets. The two messaging methods fetch the FirebaseMessaging instance
 * themselves, so they do not depend on init.
 */
package com.taltavik.firebasesdkwrapper;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseAnalyticsWrapper {
    /**
     * Null until init runs; every analytics method dereferences it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String key, Bundle bundle) {
        mFirebaseAnalytics.logEvent(key, bundle);
    }

    /**
     * Turns collection on or off and returns the same flag it was given.
     */
    public static boolean setConsent(boolean consent) {
        if (consent) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            return true;
        } else {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            return false;
        }
    }

    public static void setUserProperty(String key, String value) {
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Returns at once; one of the two listeners is called later, when the Task settles.
     */
    public static void getAppInstanceID(OnSuccessListener<String> onSuccessListener, OnFailureListener onFailureListener) {
        mFirebaseAnalytics.getAppInstanceId().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
    }



    /**
     * The listener fires on success and on failure alike, so it must check the task result itself.
     */
    public static void generateMessagingToken(OnCompleteListener<String> listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(listener);
    }

    public static void setMessagingConsent(boolean consent) {
        // An Exception thrown here is printed and swallowed rather than passed to the caller.
        try {
            FirebaseMessaging.getInstance();
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            messaging.setAutoInitEnabled(consent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
