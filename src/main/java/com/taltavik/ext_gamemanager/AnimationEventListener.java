package com.taltavik.ext_gamemanager;

/**
 * Callbacks for skeleton animation start, events and track completion.
 */
public interface AnimationEventListener {
    void animationStartOfSkeleton(int trackIndex, int loopCount);
    void animationEventOfSkeleton(int trackIndex, float time, String animation);
    void animationStateCompleteOfSkeleton(int animationId);

}
