package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Shared logging used by the notification paths. Everything goes to Logcat under the single tag
 * {@code RI_NOTIFICATION}.
 * <p>
 * Logging is active only on test devices - debuggable builds, gifted builds, or devices flagged via
 * {@code com.taltavik.non_cloud_prefs} - so user builds never emit it.
 */
public class NotificationTesterLog {

    private static final String TAG = "RI_NOTIFICATION";
    public static Boolean debuggable;

    /** True when the device is a test device and this build should emit notification logs. */
    public static boolean isLoggingEnabled(Context context) {
        if (context == null) return false;
        try {
            // The debuggable flag is read once and cached for the life of the process.
            if (debuggable == null) {
                debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            if (debuggable) return true;
            if (ExtensionManager.isTestDevice) return true;
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE);
            // The preference must hold the exact string "true"; a missing key reads as "false".
            return "true".equals(prefs.getString("isTestDevice", "false"));
        } catch (Throwable t) {
            return false;
        }
    }

    /** Logs {@code event} with optional {@code key,value,...} pairs as a single line. */
    public static void log(Context context, String who, String event, String... properties) {
        if (!isLoggingEnabled(context)) return;
        try {
            StringBuilder builder = new StringBuilder(event);
            if (properties != null) {
                // Properties are read as key,value pairs; an odd trailing key is ignored, and a
                // pair with a null value is skipped.
                for (int i = 0; i + 1 < properties.length; i += 2) {
                    if (properties[i + 1] == null) continue;
                    builder.append(' ').append(properties[i]).append('=').append(properties[i + 1]);
                }
            }
            // The who tag is left-aligned in 21 columns so the event text lines up; null falls
            // back to "NOTIFICATION".
            Log.d(TAG, String.format("%-21s %s", who == null ? "NOTIFICATION" : who, builder.toString()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Maps a notification source to the who tag used in the log line. */
    public static String getLogTag(String className) {
        if ("purchase".equals(className)) return "PURCHASE_NOTIFICATION";
        return "NOTIFICATION";
    }
}
