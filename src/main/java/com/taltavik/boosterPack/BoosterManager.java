/*
 * Keeps booster state in static maps that loadConfig creates, so loadConfig must run before any
 * other method. activate marks a booster on and equips the gun of the same key, while deactivate
 * and deactivateAll only clear flags. loadBoosters picks the keys offered on a level and stores
 * them for getList.
 */
package com.taltavik.boosterPack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class BoosterManager {

    public static JsonValue boosterConfig;

    /**
     * Level name to the String[] chosen by loadBoosters; a level not yet loaded gives null from
     * getList.
     */
    public static DictionaryKeyValue boosterLists;

    public static DictionaryKeyValue activeBoosters;
    /**
     * Counts activate calls, so activating one key twice adds 2; deactivate leaves it alone, and
     * only deactivateAll sets it back to 0.
     */
    public static int activeCount;
    /**
     * Stored as floats, so getCount gives text such as "150.0" for a count of 150, and "null" for
     * an unknown key.
     */
    public static DictionaryKeyValue boosterCounts;
    public static DictionaryKeyValue boosterNames;

    public static float multiplier = 1.0f;

    /**
     * Reads jsonFiles/boosterConfig.json: "levelBooster" holds a comma-separated "boosterList" per
     * level name, and "boosters" holds each booster (a gun's config key) with its name and count, the
     * gold it costs. Every booster starts inactive.
     */
    public static void loadConfig() {
        boosterConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/boosterConfig.json"));
        boosterLists = new DictionaryKeyValue();
        activeBoosters = new DictionaryKeyValue();
        boosterCounts = new DictionaryKeyValue();
        boosterNames = new DictionaryKeyValue();
        activeCount = 0;
        for (JsonValue booster = boosterConfig.get("boosters").child; booster != null; booster = booster.next) {
            activeBoosters.put(booster.name, false);
            boosterCounts.put(booster.name, booster.getFloat("count"));
            boosterNames.put(booster.name, booster.getString("name"));
        }
    }

    /**
     * The key is both the booster flag and a gun name for GunAndMeleeItems; a special gun gets its
     * pool and bitmaps loaded before it becomes the current gun.
     */
    public static void activate(String key) {

        activeBoosters.put(key, true);

        activeCount++;

        Gun gun = GunAndMeleeItems.getGunByName(key);
        if (gun.gunType == Gun.TYPE_SPECIAL) {
            GunAndMeleeItems.initPoolByName(key);
            PlayerInventory.loadGunBitmaps(gun.id, gun.abilityName, gun.backSprite);
        }
        PlayerInventory.setCurrentGun(gun);

    }

    public static void deactivateAll() {
        Iterator iterator = activeBoosters.keyIterator();
        while (iterator.moveNext()) {
            deactivate((String) iterator.getCurrent());
        }
        activeCount = 0;
    }

    public static void deactivate(String key) {
        // Unknown keys are not added, so isActive keeps returning false for them.
        if (activeBoosters.containsKey(key)) {
            activeBoosters.put(key, false);
        }
    }

    public static void resetLevel(String boosterListName) {

    }

    public static String getCount(String key) {
        return boosterCounts.get(key) + "";
    }

    public static String getName(String key) {
        return (String) boosterNames.get(key);
    }

    public static String[] getList(String key) {
        return (String[]) boosterLists.get(key);
    }

    public static String getDescription (String key) {
        return InformationCenter.getItem(key).storageKey;
    }

    public static boolean isActive(String key) {
        return (boolean) activeBoosters.getOrDefault(key, false);
    }

    /**
     * A level whose name contains "BOSS" (case-sensitive), e.g. "BOSS_2", uses the shared "boss"
     * entry, but the result is still stored under the level's own name.
     */
    public static void loadBoosters(String level) {
        String[] boosterList;

        JsonValue levelConfig;

        if (level != null && level.contains("BOSS")) {
            levelConfig = boosterConfig.get("levelBooster").get("boss");
        } else {
            levelConfig = boosterConfig.get("levelBooster").get(level);
        }

        // With no entry for the level, four keys are drawn from a NumberPool of booster keys,
        // after removing every booster whose key is the configKey of a gun already in the player's
        // primary guns.
        if (levelConfig == null) {
            boosterList = new String[4];

            Object[] keyObjects = activeBoosters.keys();
            String[] keys = new String[keyObjects.length];
            for (int i = 0; i < keyObjects.length; i++) {
                keys[i] = (String) keyObjects[i];
            }

            ArrayList<Object> strings = new ArrayList<Object>(keys);
            Object[] guns  = PlayerInventory.primaryGuns.values();
            for (int i = 0; i < guns.length; i++) {
                if (guns[i] == null)
                    continue;
                Gun gun = (Gun) guns[i];
                if (strings.contains(gun.configKey))
                    strings.remove(gun.configKey);

            }
            NumberPool pool = new NumberPool(strings.toArray());

            for (int i = 0; i < 4; i++) {
                boosterList[i] = String.valueOf(pool.acquire());
            }

        } else {
            // The list is split on commas exactly as written, so "a, b" yields "a" and " b".
            boosterList = levelConfig.getString("boosterList").split(",");
        }


        boosterLists.put(level, boosterList);
    }

}
