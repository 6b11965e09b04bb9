/*
 * Takes the SkeletonData of whichever runtime skeleton the SkeletonRI holds, checked in the same
 * order as the other handles; if none is set, skeletonData stays null.
 */
package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.SkeletonData;

/**
 * Version-independent handle on the skeleton data behind a {@link SkeletonRI}.
 */
public class SkeletonDataRI {
    public SkeletonData skeletonData;

    public SkeletonDataRI(SkeletonRI skeleton) {
        if (skeleton.skeleton41 != null) {
            skeletonData = skeleton.skeleton41.getData();
        } else if (skeleton.skeleton351 != null) {
            skeletonData = skeleton.skeleton351.getData();
        } else if (skeleton.skeleton321 != null) {
            skeletonData = skeleton.skeleton321.getData();
        } else if (skeleton.skeleton3895 != null) {
            skeletonData = skeleton.skeleton3895.getData();
        }
    }
}
