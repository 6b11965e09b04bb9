/*
 * Filters the library's log lines by level and writes them to Android's Log under one tag,
 * choosing the Log method by level.
 */
package com.taltavik.riextensions.utilities;

import android.util.Log;

/**
 * Log output of the extension library. Lines below WARNING are printed only while enabled is set
 * (debug builds, or the "debugLogs" remote setting); warnings and errors always are.
 */
public class Debug {
    public static final String TAG = "RIExtensions";

    public static final int VERBOSE = 0;
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    public static boolean enabled = false;
    public static boolean verbose = false;

    public static void setDebugMode(boolean debug) {
        enabled = debug;
    }

    public static void log(String message) {
        log(message, INFO);
    }

    /**
     * Levels below WARNING need enabled, and VERBOSE also needs verbose, so setting verbose alone
     * prints nothing. An unknown level such as 5 passes the filter and is written with Log.i.
     */
    public static void log(String message, int level) {
        if (level < WARNING && !enabled) {
            return;
        }
        if (level == VERBOSE && !verbose) {
            return;
        }
        String text = String.valueOf(message);
        switch (level) {
            case VERBOSE:
                Log.v(TAG, text);
                break;
            case WARNING:
                Log.w(TAG, text);
                break;
            case ERROR:
                Log.e(TAG, text);
                break;
            default:
                Log.i(TAG, text);
                break;
        }
    }

    /**
     * Ignores both flags, so exceptions are always written at error level with their stack trace.
     */
    public static void logException(String where, Throwable e) {
        Log.e(TAG, where + ": " + e, e);
    }
}
