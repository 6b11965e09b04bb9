package com.taltavik.newgameproject.menu;

/**
 * Callbacks for a rewarded ad: watched to the end (the reward is due), closed early, or not shown.
 */
public interface AdEventListener {

    void onAdRewarded();

    void onAdClosed();

    void onAdFailed();
}
