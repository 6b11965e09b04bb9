// Stand-in for Google Mobile Ads' AdMob mediation adapter (no registry serves the Ads SDK as a
// jar). Only its class is used, as the key of the network extras in an AdRequest; the stand-in
// mediates no network.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
