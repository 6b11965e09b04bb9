/*
 * Callbacks for a skeleton animation starting, firing an event with float and string values, and
 * completing.
 */
package com.taltavik.ext_gamemanager;

public interface AnimationEventListener {
    void animationStartOfSkeleton(int oldAnimationId, int newAnimationId);
    void animationEventOfSkeleton(int eventId, float floatValue, String stringValue);
    void animationStateCompleteOfSkeleton(int animationId);

}
