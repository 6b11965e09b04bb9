/*
 * Decides when to ask the player for notification permission. parseConfig loads thresholds,
 * intervals, per-session and lifetime caps and dialog text from JSON into static fields.
 * maybeShowDialog returns at the first condition that fails: launch count, levels cleared, their
 * intervals, the session cap and then the lifetime cap. When every check passes, it either shows a
 * two-choice dialog or requests the permission directly. Either path counts as a show, in memory
 * for the session and in Storage for the lifetime total.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To manage runtime notification permission logic. Dialog shown or not shown based on the configured conditions.
 */
public class PostNotificationRuntimePermissionManager {
    /**
     * Before configuration no launch count below Integer.MAX_VALUE passes, and a lifetime cap of 0
     * blocks every show.
     */
    public static int launchCountThreshold = Integer.MAX_VALUE;
    public static int launchCountInterval = Integer.MAX_VALUE;

    public static int levelClearThreshold = 0;
    public static int levelClearInterval = Integer.MAX_VALUE;

    public static int maxShowsPerSession = 1;
    public static int maxShowsThroughGameLife = 0;

    public static String dialogTitle;
    public static String dialogMessage;

    /**
     * Shows in the current session; parseConfig resets it to 0.
     */
    public static int sessionShowCount = 0;

    public static void incrementShownCount() {
        int count = Integer.parseInt(Storage.getString("maxNoOfCountShown", "1"));
        // Stored as decimal text; count + 1 is added before the concatenation, so 2 is stored back
        // as "3".
        Storage.putString("maxNoOfCountShown", count + 1 + "");
    }

    public static void parseConfig(String value) {
        try {
            // The session count is reset even when the config is null or empty and nothing else
            // changes.
            sessionShowCount = 0;

            if (value == null || value.isEmpty()) {
                return;
            }

            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.has("title")) dialogTitle = jsonObject.getString("title");
            if (jsonObject.has("message")) dialogMessage = jsonObject.getString("message");

            // title and message are optional, but each key from here on is required. A missing one
            // throws JSONException, which is printed: fields set before it keep their new values
            // and the later ones keep their old ones.
            JSONObject launchCountCondition = jsonObject.getJSONObject("launchCountCondition");
            launchCountThreshold = launchCountCondition.getInt("greaterThanEqual");
            launchCountInterval = launchCountCondition.getInt("interval");

            JSONObject levelClearCondition = jsonObject.getJSONObject("levelClearCondition");
            levelClearThreshold = levelClearCondition.getInt("greaterThanEqual");
            levelClearInterval = levelClearCondition.getInt("interval");

            maxShowsThroughGameLife = jsonObject.getInt("maxTimesToShowThroughOutGameLife");
            maxShowsPerSession = jsonObject.getInt("maxTimesToShowInASession");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both intervals apply to the absolute counts, not to the counts since the threshold: with a
     * launch threshold of 3 and an interval of 2, launch 3 is skipped and launch 4 passes.
     */
    public static void maybeShowDialog(int levelsClearedNow) {
        try {
            int launches = ExtensionManager.launchCount;

            if (launches < launchCountThreshold) {
                return;
            }
            if (levelsClearedNow < levelClearThreshold) {
                return;
            }
            // An interval of 0 makes this modulo throw ArithmeticException, which the Throwable
            // handler below catches, so no dialog appears.
            if (launches % launchCountInterval != 0) {
                return;
            }
            if (levelsClearedNow % levelClearInterval != 0) {
                return;
            }
            if (sessionShowCount >= maxShowsPerSession) {
                return;
            }
            // This read treats a missing key as 0, while incrementShownCount treats it as 1.
            int appWideCount = Integer.parseInt(Storage.getString("maxNoOfCountShown", "0"));
            // The first show stores 2 (see incrementShownCount), so the strict > allows exactly
            // maxShowsThroughGameLife shows, and a cap of 0 allows none.
            if (appWideCount > maxShowsThroughGameLife || maxShowsThroughGameLife == 0) {
                return;
            }

            // The custom dialog is used only when the platform wants a rationale and both texts
            // are configured; otherwise the system request is made directly.
            if (NotificationManager.shouldShowNotificationPermissionRationale() && dialogTitle != null && dialogMessage != null) {
                sessionShowCount++;
                incrementShownCount();
                System.out.println("notifications>>> inside creating Dialogbox");
                PlatformService.showDialogChoices(952002, dialogTitle, dialogMessage, new String[]{"Yes", "Skip"});
            } else {
                // The direct request is counted the same way as the dialog.
                sessionShowCount++;
                incrementShownCount();
                NotificationManager.requestNotificationPermission();
                //Ask directly
            }
        } catch (Throwable e) {
            // Any failure, including stored count text that cannot be parsed, is printed and skips
            // the prompt for this call.
            e.printStackTrace();
        }
    }
}
