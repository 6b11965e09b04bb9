// Stand-in for Meta Audience Network's InterstitialAdListener (no registry serves the Audience
// Network SDK as a jar).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
