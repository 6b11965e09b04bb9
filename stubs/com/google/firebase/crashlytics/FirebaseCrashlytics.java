// Stand-in for Firebase Crashlytics (no registry serves it as a jar). There is no Crashlytics
// server behind it: while collection is enabled, log lines, custom keys and recorded exceptions are
// written to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    /**
     * Unlike the real SDK, this works without an initialized FirebaseApp.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Unlike the real setting, this is lost on restart.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public void setCustomKey(String key, String value) {
        if (collectionEnabled) {
            Log.i(TAG, "key " + key + " = " + value);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "non-fatal exception", throwable);
        }
    }
}
