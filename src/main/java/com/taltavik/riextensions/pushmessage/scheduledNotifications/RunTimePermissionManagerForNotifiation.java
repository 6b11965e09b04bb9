/*
 * Holds prompt text, launch-count and level-clear thresholds, and show limits as static fields,
 * which parseConfig fills from a JSON string. The defaults stay in place until a config parses. A
 * JSON error is printed and stops parsing: fields set before the error keep their new values, and
 * the rest keep their old ones.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import org.json.JSONException;
import org.json.JSONObject;

public class RunTimePermissionManagerForNotifiation {


    public static String title;
    public static String message;
    public static int launchCountThreshold = Integer.MAX_VALUE;
    public static int launchCountInterval = Integer.MAX_VALUE;
    public static int levelClearThreshold = 0;
    public static int levelClearInterval = Integer.MAX_VALUE;
    public static int maxTimesThroughGameLife = 0;
    public static int maxTimesPerSession = 1;
    public static int sessionShownCount = 0;

    public static void parseConfig(String json) {

        try {

            //reset session shown count
            sessionShownCount = 0;

            if (json == null || json.isEmpty()) {
                return;
            }

            JSONObject config = new JSONObject(json);

            if (config.has("title")) {
                title = config.getString("title");
            }
            if (config.has("message")) {
                message = config.getString("message");
            }

            // Unlike title and message, this object and every key after it are required. A missing
            // one throws JSONException; for example, with no levelClearCondition the launch values
            // are already updated, but the level and max-times fields keep their previous values.
            JSONObject launchCountCondition = config.getJSONObject("launchCountCondition");
            launchCountThreshold = launchCountCondition.getInt("greaterThanEqual");
            launchCountInterval = launchCountCondition.getInt("interval");

            JSONObject levelClearCondition = config.getJSONObject("levelClearCondition");
            levelClearThreshold = levelClearCondition.getInt("greaterThanEqual");
            levelClearInterval = levelClearCondition.getInt("interval");

            maxTimesThroughGameLife = config.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesPerSession = config.getInt("maxTimesToShowInASession");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
