/*
 * Persists string settings in two libGDX Preferences files named after the app. Keys listed in
 * localKeys go to the "_local" file, which is flushed on every write, and all other keys go to the
 * app file. While Game.isEnabled is set, app-file writes also land in an in-memory cache and wait
 * for flushCache, which empties the cache and flushes. init must run before any other method.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static Preferences appPreferences;
    public static Preferences localPreferences;    // holds the values of the keys listed in localKeys
    public static java.util.HashSet localKeys;
    public static boolean cacheDirty;
    /**
     * Holds values written since the last flush; getString checks it before either file.
     */
    public static HashMap cache = new HashMap<>();

    /**
     * cacheDirty is reset even when the flush throws.
     */
    public static void flushCache() {
        try{
            cache.clear();
            appPreferences.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cacheDirty = false;
    }

    public static Map getAllPreferences() {
        try{
            return appPreferences.get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void init() {
        localKeys = new java.util.HashSet<>();

        String appName = GameGDX.instance.platform.getAppName().replace(" ", "_");
        appPreferences = Gdx.app.getPreferences("com.taltavik." + appName);
        localPreferences = Gdx.app.getPreferences("com.taltavik." + appName +"_local");
    }

    public static String getString(String storageKey, String defaultValue) {
        try {
            if (cache.containsKey(storageKey)) {
                return (String)cache.get(storageKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A local value wins over the app value, which wins over the default.
        return localPreferences.getString(storageKey, appPreferences.getString(storageKey, defaultValue));
    }

    public static void remove(String storageKey) {
        cache.remove(storageKey);
        if (localKeys.contains(storageKey)) {
            localPreferences.remove(storageKey);
            localPreferences.flush();
        } else {
            appPreferences.remove(storageKey);
            appPreferences.flush();
        }
    }

    public static void putString(String storageKey, String value) {
        try {
            if (localKeys.contains(storageKey)) {
                localPreferences.putString(storageKey, value);
                localPreferences.flush();
            } else {
                appPreferences.putString(storageKey, value);
                if(Game.isEnabled) {
                    cache.put(storageKey, value);
                    cacheDirty = true;
                } else {
                    flushCache();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
