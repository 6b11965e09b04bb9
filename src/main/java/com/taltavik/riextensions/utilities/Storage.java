/*
 * Static helpers over one lazily fetched SharedPreferences; every write is committed only when
 * CloudSyncManager reports no pending restart.
 */
package com.taltavik.riextensions.utilities;

import android.content.SharedPreferences;

import com.taltavik.riextensions.cloudsync2.CloudSyncManager;

/**
 * The game's own preferences (the cloud-synced prefs, named after the app), as the extension
 * library reads and writes them. Like the other cloud-synced writers, a write is dropped while a
 * cloud restart is pending, so nothing is written over data that is about to be restored.
 */
public class Storage {
    public static SharedPreferences prefs;

    public static void initialize() {
        prefs = Utility.getAppPrefs(false);
    }

    public static SharedPreferences getPrefs() {
        // Initialises lazily, so callers need not call initialize first.
        if (prefs == null) {
            initialize();
        }
        return prefs;
    }

    public static String getString(String key, String defaultValue) {
        // A null key returns the default without touching the preferences; putString and remove
        // ignore a null key in the same way.
        if (key == null) {
            return defaultValue;
        }
        return getPrefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // While a restart is pending the edit is never committed, so the value is lost rather than
        // deferred. commit writes synchronously, and its result is ignored.
        if (!CloudSyncManager.isRestartPending(null)) {
            editor.commit();
        }
    }

    public static void remove(String key) {
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        if (!CloudSyncManager.isRestartPending(null)) {
            editor.commit();
        }
    }
}
