/*
 * Forwards listener and resources to the spine_3_5_51 SpineSkeleton, which takes this package's
 * SkeletonResources as its own base type.
 */
package com.taltavik.multispine.spine_4_1_00;

import com.taltavik.ext_gamemanager.AnimationEventListener;

/**
 * Skeleton instance for this Spine version. The project runs every version on the one Spine
 * runtime it ships, so it behaves as the 3.5.51 skeleton.
 */
public class SpineSkeleton extends com.taltavik.multispine.spine_3_5_51.SpineSkeleton {
    public SpineSkeleton(AnimationEventListener eventListener, SkeletonResources data) {
        super(eventListener, data);
    }
}
