// Stand-in for Meta Audience Network's RewardedVideoAdListener (no registry serves the Audience
// Network SDK as a jar).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
