/*
 * Formats key=value events and writes them to the Android debug log only while tester logs are
 * enabled. logEvent builds the line and writeLog emits it; both check the switch and swallow any
 * error, so logging never throws into callers.
 */
package com.taltavik.riextensions.ui.softlockdialog;

import android.util.Log;

import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;

public class SoftLockLog {
    /**
     * Catching Throwable means any failure of the check, including a missing class, reads as
     * disabled.
     */
    public static boolean isLoggingEnabled() {
        try {
            return ServerSideAdCacheManager.areTesterLogsEnabled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void logEvent(String tag, String key, String... kvPairs) {
        if (!isLoggingEnabled()) return;

        try {
            StringBuilder sb = new StringBuilder(key);
            if (kvPairs != null) {
                // Walks the arguments in pairs; a null value drops its pair and an odd trailing
                // key is ignored, so ("select", "a", "1", "b", null) gives "select a=1".
                for (int i = 0; i + 1 < kvPairs.length; i += 2) {
                    if (kvPairs[i + 1] == null) continue;
                    sb.append(' ').append(kvPairs[i]).append('=').append(kvPairs[i + 1]);
                }
            }
            writeLog(tag, sb.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a debug line under the "SOFT_LOCK" tag when tester logs are enabled.
     */
    public static void writeLog(String tag, String message) {
        if (!isLoggingEnabled()) return;
        try {
            // The tag is left-padded into a six-character column, with null tag or message printed
            // as empty.
            Log.d("SOFT_LOCK", String.format("%-6s %s", tag == null ? "" : tag, message == null ? "" : message));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
