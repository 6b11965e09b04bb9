/*
 * Callbacks for ad lifecycle events; the failure, click and reward callbacks also receive the spot
 * name.
 */
package com.taltavik.riextensions.admanager;

public interface AdManagerEvents {

    void onAdLoaded();

    void onAdClosed();

    void onAdFailed(String _spot);

    void onAdShown();

    void onAdClicked(String _spot);

    void onAdCompleted();

    void onAdRewarded(String _spot);

}
