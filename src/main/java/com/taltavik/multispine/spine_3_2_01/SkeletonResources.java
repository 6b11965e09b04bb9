/*
 * Adds nothing of its own: every argument goes straight to the spine_3_5_51 loader, so files,
 * events and fields are exactly those of that class.
 */
package com.taltavik.multispine.spine_3_2_01;

/**
 * Resources of a skeleton exported for this Spine version. The project runs every version on the
 * one Spine runtime it ships, so loading is that of the 3.5.51 resources.
 */
public class SkeletonResources extends com.taltavik.multispine.spine_3_5_51.SkeletonResources {
    public SkeletonResources(String skeletonRootFolder, float scale, boolean json, boolean premultipliedAlpha) {
        super(skeletonRootFolder, scale, json, premultipliedAlpha);
    }
}
