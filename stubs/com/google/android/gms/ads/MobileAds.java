// Stand-in for Google Mobile Ads' MobileAds (no registry serves the Ads SDK as a jar). It
// initialises at once, with no mediation adapter, and keeps the request configuration it is given.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once, on the calling thread; the SDK calls back later, once initialised.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
