/*
 * Callbacks that a skeleton owner receives for animation events and completed states.
 */
package com.taltavik.platform;

public interface AnimationEventListener {
    public void animationEventOfSkeleton(int eventId, float floatValue, String stringValue);
    public void animationStateCompleteOfSkeleton(int animationId);
}
