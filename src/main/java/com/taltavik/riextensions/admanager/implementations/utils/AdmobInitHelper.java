/*
 * Starts the Google Mobile Ads SDK at most once per reset, first adding a child-directed age
 * treatment to the request configuration when the build flag asks for it. init() sets
 * alreadyCalled before any SDK call, so later calls only log. isInitialized turns true only in the
 * SDK's completion callback, so callers must check it rather than assume the SDK is ready once
 * init() returns.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.google.android.gms.ads.AgeRestrictedTreatment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.taltavik.riextensions.BuildConfig;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.utilities.Debug;

public class AdmobInitHelper {

    public static boolean isInitialized;
    private static boolean alreadyCalled;


    /**
     * Clears both flags so the next init() call runs the full setup again.
     */
    public static void _initStatics() {
        isInitialized = false;
        alreadyCalled = false;
    }

    public static synchronized void init() {
        if (!alreadyCalled) {
            alreadyCalled = true;
            // Starts from the SDK's current configuration so settings already on it are kept.
            RequestConfiguration.Builder requestConfig = MobileAds.getRequestConfiguration().toBuilder();
            if (BuildConfig.CHILD_DIRECTED == true) {
                requestConfig.setAgeRestrictedTreatment(AgeRestrictedTreatment.CHILD);
            }
            MobileAds.setRequestConfiguration(requestConfig.build());
            EventLogger.log("RI_AdmobInitHelper_init");
            MobileAds.initialize((Context) ExtensionManager.activity, initializationStatus -> {
                EventLogger.log("RI_AdmobInitHelper_onInitializationComplete");
                isInitialized = true;
                AdmobAd.log("Initialization Complete....");
            });
        } else {
            Debug.log("Init Already Called");
        }
    }
}
