/*
 * A GUI button driven by a Spine skeleton, with four states that each play one animation from
 * animationIds and a hit area taken from a collision shape rather than the base rectangle. A hit
 * starts the press animation, and when that finishes the completion callback notifies the listener
 * and returns to the looping idle state. Each update either counts down a pause, or copies parts
 * of a tracked bone's transform onto the root bone before advancing the skeleton and collision.
 * The skeleton, collision and animationIds must be assigned before positioning, updating, drawing
 * or changing state.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.utilities.Debug;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {
    /**
     * Flag bits tested against flags in update, each copying one part of the tracked bone's
     * transform onto the root bone.
     */
    public static final int USE_BONE_INDEX = 4;
    public static final int ROTATE_USING_BONE = 8;
    public static final int SCALE_USING_BONE = 16;
    public SpineSkeletonRI skeleton;
    public CollisionSpineRI collision;
    public int[] animationIds;
    public BoneRI bone;
    public int currentAnimation;
    public short flags;
    public int state;
    public String label;
    /**
     * While this is above zero, update only counts it down and draw shows nothing.
     */
    public float pauseTimer;

    /**
     * Starts with object id 0 and no listener.
     */
    protected GUIObjectAnimated() {
        super(0);
    }

    private void playAnimation(int animationID, boolean loop) {
        // -999 is the sentinel for "no animation"
        if (animationID == -999) {
            // The skeleton is reset instead of played, and update then stops advancing it.
            this.skeleton.skeleton.reset();
        } else {
            this.skeleton.setAnimation(animationID, loop);
        }
        this.currentAnimation = animationID;
    }

    @Override
    public void animationStartOfSkeleton(int oldAnimationId, int newAnimationId) {
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String stringValue) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // When the animation at index 0 finishes, the button moves to the idle loop, and index 1
        // needs no action. Index 2 reports onPressed, returns to idle and calls
        // onUnexpectedComplete, while index 3 reports onExited.
        if (animationId == this.animationIds[0]) {
            setState(1);
        } else if (animationId != this.animationIds[1]) {
            if (animationId == this.animationIds[2]) {
                if (this.listener != null) {
                    this.listener.onPressed(this);
                }
                setState(1);
                onUnexpectedComplete();
            } else if (animationId == this.animationIds[3] && this.listener != null) {
                this.listener.onExited(this);
            }
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        boolean returnFirst = false;
        // Coordinates are truncated to ints for the collision test. A hit also starts the press
        // animation and calls ExtensionGDX.onBackPressed, so this call changes state as well as
        // answering.
        if (this.collision.isInside((int) x, (int) y)) {
            returnFirst = true;
            setState(2);
            ExtensionGDX.onBackPressed();
        }
        return returnFirst;
    }

    @Override
    public void deallocate() {
        if (this.collision != null) {
            this.collision.deallocate();
        }
        this.collision = null;
        // Unlike collision, skeleton is not null-checked, so it must still be set when this runs.
        this.skeleton.dispose();
        this.skeleton = null;
        this.bone = null;
    }

    @Override
    public float getCenterX() {
        return this.centerX;
    }

    @Override
    public float getCenterY() {
        return this.centerY;
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // Also draws the collision shape and, when a label is set, white text starting at the left
        // edge at the vertical center.
        if (!(this.pauseTimer > 0.0f)) {
            SpineSkeletonRI.draw(polygonSpriteBatch, this.skeleton.skeleton);
            this.collision.draw(polygonSpriteBatch, Point.ZERO);
            if (this.label != null) {
                Bitmap.drawTextColored(polygonSpriteBatch, this.label, this.left, ((int) getCenterY()), 255, 255, 255, 255);
            }
        }
    }

    @Override
    public void setPosition(float pX, float pY) {
        this.centerX = pX;
        this.centerY = pY;
        this.skeleton.skeleton.setPosition(this.centerX, this.centerY);
        this.collision.update();
        // The edges are copied from the refreshed collision shape and truncated, so the base
        // class's scale and padding are ignored.
        this.left = (int) this.collision.getLeft();
        this.right = (int) this.collision.getRight();
        this.bottom = (int) this.collision.getBottom();
        this.top = (int) this.collision.getTop();
    }

    @Override
    public void update() {
        if (this.pauseTimer > 0.0f) {
            // Each call subtracts 16.6666: a timer of 50 goes to 33.33, 16.67, 0.0002 and then
            // below zero over four skipped calls, and the fifth call updates normally.
            this.pauseTimer -= 16.6666f;
            return;
        }
        // Bone following runs only when some flag is set and a bone is assigned, and it happens
        // before the skeleton and collision are advanced.
        if (!(this.flags == 0 || this.bone == null)) {
            if ((this.flags & USE_BONE_INDEX) != 0) {
                this.skeleton.skeleton.getRootBone().setPosition(this.bone.getWorldX(), this.bone.getWorldY());
            }
            if ((this.flags & ROTATE_USING_BONE) != 0) {
                this.skeleton.skeleton.getRootBone().setRotation(this.bone.getRotation());
            }
            if ((this.flags & SCALE_USING_BONE) != 0) {
                this.skeleton.skeleton.getRootBone().setScale(this.bone.getScaleX(), this.bone.getScaleY());
            }
        }
        // After playAnimation with the sentinel, the skeleton and collision stay frozen until
        // another animation is set.
        if (this.currentAnimation != -999) {
            this.skeleton.update();
            this.collision.update();
        }
    }

    /**
     * States 0 to 3 map to animationIds indices 0 to 3, and only state 1 loops; other values are
     * stored but play nothing.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                playAnimation(this.animationIds[0], false);
                return;
            case 1:
                playAnimation(this.animationIds[1], true);
                return;
            case 2:
                playAnimation(this.animationIds[2], false);
                return;
            case 3:
                playAnimation(this.animationIds[3], false);
                return;
            default:
                return;
        }
    }

    public void onUnexpectedComplete() {
        Debug.log("This should not print");
    }
}
