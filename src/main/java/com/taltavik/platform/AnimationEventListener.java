package com.taltavik.platform;

/**
 * Callbacks raised by a SpineSkeleton for animation events and track completion.
 */
public interface AnimationEventListener {
    public void animationEventOfSkeleton(int entryIndex, float time, String eventName);
    public void animationStateCompleteOfSkeleton(int animationId);
}
