/*
 * Static pass-throughs to FirebaseCrashlytics. Only setConsent catches exceptions and prints them;
 * recordException and log let any failure reach the caller.
 */
package com.taltavik.firebasesdkwrapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsWrapper {
    public static void setConsent(boolean consent) {
        try {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
