// Stand-in for Meta Audience Network's RewardedVideoAd (no registry serves the Audience Network SDK
// as a jar). Every load reports no fill to the listener, so the ad never loads, nothing is shown
// and no reward is earned.
package com.facebook.ads;

import android.content.Context;

public final class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        if (listener != null) {
            // The error reaches the listener synchronously inside loadAd, whereas the Audience
            // Network SDK reports load results later.
            listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
        }
    }

    /** No load succeeds in the stand-in. */
    public boolean isAdLoaded() {
        return false;
    }

    /** The ad never loads, so showing it reports that error instead. */
    public void show() {
        // show returns nothing here, while the Audience Network SDK's show returns a boolean.
        if (listener != null) {
            listener.onError(this, new AdError(AdError.NOT_LOADED_ERROR_CODE, "Ad was not loaded"));
        }
    }

    public void destroy() {
        listener = null;
    }

    public static final class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        private RewardedVideoAdLoadConfigBuilder() {
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }
}
