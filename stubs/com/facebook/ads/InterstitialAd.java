// Stand-in for Meta Audience Network's InterstitialAd (no registry serves the Audience Network SDK
// as a jar). Every load reports no fill to the listener, so the ad never loads and nothing is shown.
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        if (listener != null) {
            // The error reaches the listener synchronously inside loadAd, whereas the Audience
            // Network SDK reports load results later.
            listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
        }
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

    public static final class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        private InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
