/*
 * Defines the platform-specific behaviour of the rating screen: RateMe forwards its initialize,
 * update, input, animation-completion and resume callbacks to the implementation.
 */
package com.taltavik.riextensions.ui.rateme;

import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public interface RateMeControl {
    void initialize(SpineSkeletonRI skeleton);
    void update();
    void postUpdate();

    boolean onTouchDown(int pointerId, float screenX, float screenY);

    boolean onKeyDown(int i);

    boolean onKeyUp(int i);

    boolean onTouchUp(int pointerId, float screenX, float screenY);

    void animationStateCompleteOfSkeleton(int animationId);

    void onAppResume();
}
