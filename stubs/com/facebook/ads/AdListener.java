// Stand-in for Meta Audience Network's AdListener (no registry serves the Audience Network SDK as
// a jar): the events every Audience Network ad reports.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
