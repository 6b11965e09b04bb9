// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (no registry serves the Ads SDK as a jar).
// Both outcomes are optional for the code that extends it, so the defaults do nothing.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
