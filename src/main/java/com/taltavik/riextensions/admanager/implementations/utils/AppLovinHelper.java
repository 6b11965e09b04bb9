/*
 * Initializes the AppLovin SDK once per reset, using the SDK key from string resources, one fixed
 * test advertising ID and the "max" mediation provider. The configuration is built on the calling
 * thread, while the SDK initialize call is posted to the UI thread. No completion state is
 * recorded, since the listener body is empty.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Arrays;

public class AppLovinHelper {

    private static boolean alreadyCalled;

    /**
     * Clears the guard so init() may run again.
     */
    public static void _initStatics() {
        alreadyCalled = false;
    }

    /**
     * alreadyCalled is set before the UI-thread work runs, so a second call made before that work
     * executes is rejected rather than queued twice.
     */
    public static synchronized void init() {
        if (!alreadyCalled) {
            alreadyCalled = true;
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(((Context) ExtensionManager.activity).getString(R.string.applovin_sdk_key), (Context) ExtensionManager.activity)
                    .setTestDeviceAdvertisingIds(Arrays.asList("00000000-0000-4000-8000-000000000000"))
                    .setMediationProvider("max")
                    .build();

            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLovinSdk appLovinSdk = AppLovinSdk.getInstance((Context) ExtensionManager.activity);
                    appLovinSdk.initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        }
                    });
                }
            });
        } else {
            Debug.log("Init Already Called");
        }
    }
}
