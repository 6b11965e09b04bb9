// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (no registry serves the Ads SDK as a
// jar). Both outcomes are optional for the code that extends it, so the defaults do nothing.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
