/*
 * Adds only two abstract hooks to Ad; each network subclass supplies what they do.
 */
package com.taltavik.riextensions.admanager;

/**
 * A rewarded video ad. When the viewer watches it to the end the network's callback calls
 * rewardUser, which reports the reward to AdManager (notifyAdCached); when the viewer leaves early,
 * skipUser reports the skip (notifyAdSkipped), so the game grants the reward only for a full view.
 */
public abstract class VideoAd extends Ad {

    public abstract void rewardUser();

    public abstract void skipUser();
}
