// Stand-in for Google Mobile Ads' FullScreenContentCallback (no registry serves the Ads SDK as a
// jar). Each event is optional for the code that extends it, so the defaults do nothing.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
