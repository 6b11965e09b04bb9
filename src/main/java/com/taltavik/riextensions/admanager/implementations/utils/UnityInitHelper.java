/*
 * Initializes Unity Ads with the game ID read from the "unity_key" entry of
 * ExtensionManager.idsDictionary. init() first syncs with the SDK's own state. It then returns
 * early, leaving the guard clear, when the ID or Android context is missing. Otherwise it starts
 * initialization once, and alreadyCalled blocks repeats while that start is pending or done. A
 * failure, reported by the listener or thrown as an exception, clears both flags so a later init()
 * call retries.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityInitHelper {
    public static boolean isInitialized;
    private static boolean alreadyCalled;

    /**
     * Seeds both flags from the SDK, so an SDK that is already running after a reset counts as
     * done and is not started again.
     */
    public static void _initStatics() {
        isInitialized = UnityAds.isInitialized();
        alreadyCalled = isInitialized;
    }

    /**
     * Returns null for a missing dictionary, a missing key, or a value that is blank after
     * trimming; for example " abc " yields "abc".
     */
    private static String getGameId() {
        DictionaryKeyValue idsDictionary = ExtensionManager.idsDictionary;
        if(idsDictionary == null) {
            return null;
        }
        Object unityKey = idsDictionary.get("unity_key");
        if(unityKey == null) {
            return null;
        }
        String gameId = unityKey.toString().trim();
        if(gameId.length() == 0) {
            return null;
        }
        return gameId;
    }

    public static boolean hasGameId() {
        return getGameId() != null;
    }

    public static synchronized void init() {
        if (UnityAds.isInitialized()) {
            isInitialized = true;
            alreadyCalled = true;
            Debug.log("Init Already Called");
            return;
        }

        String gameId = getGameId();
        if (gameId == null) {
            isInitialized = false;
            alreadyCalled = false;
            UnityAd.logDebug("unity_key not found");
            return;
        }

        // The instanceof test also rejects a null activity.
        if (!(ExtensionManager.activity instanceof Context)) {
            isInitialized = false;
            alreadyCalled = false;
            UnityAd.logDebug("Unity init failed: Android context not found");
            return;
        }

        // Set before the SDK call so that repeated init() calls while initialization is pending
        // only log.
        if (!alreadyCalled) {
            final long startTime = System.currentTimeMillis();
            UnityAd.logDebug("initialize Unity...");
            alreadyCalled = true;
            try {
                // The false argument is the SDK's test-mode flag.
                UnityAds.initialize((Context) ExtensionManager.activity, gameId, false, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        isInitialized = true;
                        UnityAd.logDebug("initialize Unity complete...." + (PlatformService.getTimeMillis() - startTime));
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        isInitialized = false;
                        alreadyCalled = false;
                        UnityAd.logDebug("initialize Unity failed: " + error + " " + message);
                    }
                });
            } catch (Exception e) {
                isInitialized = false;
                alreadyCalled = false;
                UnityAd.logDebug("initialize Unity exception: " + e.getMessage());
            }
        } else {
            Debug.log("Init Already Called");
        }
    }
}
