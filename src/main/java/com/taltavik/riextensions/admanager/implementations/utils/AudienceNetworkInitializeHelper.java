/*
 * Starts the Audience Network SDK and relies on the SDK's own initialized check against the
 * activity context instead of a local flag, so _initStatics has nothing to reset. A new instance
 * of this class is passed as the init listener, and it only logs the result.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    public static void _initStatics() {
    }

    public static synchronized void init() {
        if (!AudienceNetworkAds.isInitialized((Context) ExtensionManager.activity)) {
            EventLogger.log("RI_AudienceNetworkInitializeHelper_init");
            AudienceNetworkAds
                    .buildInitSettings((Context) ExtensionManager.activity)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        } else
            Debug.log("<<FacebookAd>>  AudienceNetwork already initialized");
    }

    /**
     * Reads the SDK's state on each call, so it reflects completion without this class tracking
     * it.
     */
    public static boolean isInitialized() {
        return AudienceNetworkAds.isInitialized((Context) ExtensionManager.activity);
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        EventLogger.log("RI_AudienceNetworkInitializeHelper_onInitialized");
        Debug.log("<<FacebookAd>> Audience Network Initialization Result " + result.isSuccess());
    }
}
