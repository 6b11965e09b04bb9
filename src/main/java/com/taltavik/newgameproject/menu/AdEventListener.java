package com.taltavik.newgameproject.menu;

/**
 * Callbacks for an ad's lifecycle: loaded, closed, or failed to load.
 */
public interface AdEventListener {

    void onAdLoaded();

    void onAdClosed();

    void onAdFailed();
}
