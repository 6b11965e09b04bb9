/*
 * Forwards Spine animation-state callbacks to its owner SpineSkeleton: events and completions are
 * passed on, and start, interrupt, end and dispose are ignored. owner must be set before the state
 * raises any callback.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;

class SpineSkeletonStateListener implements AnimationState.AnimationStateListener {
    public SpineSkeleton owner;

    @Override
    public void start(AnimationState.TrackEntry entry) {
    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {
    }

    @Override
    public void end(AnimationState.TrackEntry entry) {
    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {
    }

    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {
        owner.onAnimationEvent(entry.getTrackIndex(), event);
    }

    /** The loop count is the number of times the animation has now played through. */
    @Override
    public void complete(AnimationState.TrackEntry entry) {
        // An animation spanning 0 to 2 seconds with a track time of 6.1 gives a loop count of 3; a
        // zero duration reports 1.
        float duration = entry.getAnimationEnd() - entry.getAnimationStart();
        owner.onAnimationComplete(entry.getTrackIndex(), duration > 0 ? (int) (entry.getTrackTime() / duration) : 1);
    }
}
