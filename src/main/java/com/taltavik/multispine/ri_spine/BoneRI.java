/*
 * Wraps one libGDX Spine Bone together with the SkeletonRI it belongs to. Getters read the world
 * values from the skeleton's last world-transform update. Setters write local pose values, which
 * those getters only reflect after the next such update.
 */
package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;

/**
 * Version-independent handle on one bone of a {@link SkeletonRI}. Getters report the bone as
 * drawn (world position, scale and rotation); setters change its local pose.
 */
public class BoneRI {
    public Bone bone;
    public SkeletonRI skeleton;

    public BoneRI(Bone bone, SkeletonRI skeleton) {
        this.bone = bone;
        this.skeleton = skeleton;
    }

    public float getWorldX() {
        return bone.getWorldX();
    }

    public float getWorldY() {
        return bone.getWorldY();
    }

    public float getScaleX() {
        return bone.getWorldScaleX();
    }

    public float getScaleY() {
        return bone.getWorldScaleY();
    }

    public float getRotation() {
        return bone.getWorldRotationX();
    }

    public void setPosition(float x, float y) {
        // Sets the position relative to the parent bone. getWorldX and getWorldY keep their old
        // values until the skeleton's world transform is recomputed.
        bone.setPosition(x, y);
    }

    public void setRotation(float rotation) {
        bone.setRotation(rotation);
    }

    public void setScale(float scaleX, float scaleY) {
        bone.setScale(scaleX, scaleY);
    }
}
