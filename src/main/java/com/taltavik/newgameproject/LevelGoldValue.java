/*
 * Overrides the gold values of levels that are already built, using the remote config string
 * "gold_in_levels". Each array entry replaces the levelGold slot at the same index. Extra entries
 * are ignored, and slots past the end of a short array keep their built value.
 */
package com.taltavik.newgameproject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets remote config replace the gold slots of levels, the way "hp_in_levels" and
 * "lives_in_levels" replace their health and lives: "gold_in_levels" maps a level id to its
 * values, e.g. {"3":[10,20,30,40]}. Runs after the levels are built.
 */
public class LevelGoldValue {

    public static void initialize() {
        // With no remote config values present, the levels keep the gold they were built with.
        if (Game.remoteConfigValues == null) {
            return;
        }
        String config = Game.getRemoteConfigString("gold_in_levels");
        if (config.equals("")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            java.util.Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // A key that is not a number throws, and the catch below stops the whole update. A
                // number with no matching level is only skipped.
                Level level = LevelInfo.getLevelById(Integer.parseInt(key));
                if (level == null) {
                    continue;
                }
                JSONArray values = json.getJSONArray(key);
                // Copying stops at the shorter of the two arrays, so [10,20] on a four-slot level
                // changes only slots 0 and 1.
                for (int i = 0; i < values.length() && i < level.levelGold.length; i++) {
                    level.levelGold[i] = values.getInt(i);
                }
            }
        } catch (Exception e) {
            // Levels changed before the failing key keep their new values.
            e.printStackTrace();
        }
    }
}
