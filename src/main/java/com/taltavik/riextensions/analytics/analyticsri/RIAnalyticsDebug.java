/*
 * Prefixes each message with its tag in double angle brackets and passes it to Debug.log. Only the
 * three-argument form picks a level: "Error" in any letter case gives Debug.ERROR, anything else
 * Debug.INFO.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Log of the analytics upload.
 */
public class RIAnalyticsDebug {

    public static void log(String message) {
        log(message, "RIAnalytics");
    }

    public static void log(String message, String tag) {
        Debug.log("<<" + tag + ">> " + message);
    }

    public static void log(String message, String tag, String level) {
        Debug.log("<<" + tag + ">> " + level + ": " + message, "Error".equalsIgnoreCase(level) ? Debug.ERROR : Debug.INFO);
    }
}
