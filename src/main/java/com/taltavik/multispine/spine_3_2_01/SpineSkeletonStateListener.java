package com.taltavik.multispine.spine_3_2_01;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Event;

/**
 * Forwards Spine callbacks to owner; owner must be set before the listener is attached, or
 * callbacks throw.
 */
class SpineSkeletonStateListener implements AnimationState.AnimationStateListener {
    public SpineSkeleton owner;

    @Override
    public void start(int trackIndex) {
    }

    @Override
    public void end(int trackIndex) {
    }

    @Override
    public void a(int trackIndex, Event event) {
        owner.onAnimationEvent(trackIndex, event);
    }

    @Override
    public void b(int trackIndex, int loopCount) {
        owner.onAnimationComplete(trackIndex, loopCount);
    }
}
