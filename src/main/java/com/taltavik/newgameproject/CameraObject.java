/*
 * Provides a map-placed camera region that, while manual control is on, pulls the gameplay camera
 * toward its rectangle and fades in letterbox bars. Manual control starts and stops through
 * cinematic or switch events: starting locks the player and CameraController and records the
 * current view, and stopping restores that view and unlocks both. Each update recomputes the
 * target rect from the map bounds or from a parent bone's transform and blends the live view
 * toward it. ViewGameplay.cameraObject marks the active camera; this keeps the object updating
 * until its bars have faded out, and fadeOutBars then clears it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class CameraObject extends GameObject {
    /**
     * Current letterbox bar sizes as fractions of screen width or height; they ease toward the
     * letterBox*Fraction targets or toward zero.
     */
    public float leftBarSize;
    public float rightBarSize;
    public float topBarSize;
    public float bottomBarSize;
    public float barAlpha = 0f;
    public boolean isDeallocating = false;

    /**
     * Scratch rect filled with the live camera view each follow step.
     */
    public Rect cameraRect = new Rect();
    /**
     * View captured when manual control begins and reapplied when it ends.
     */
    public Rect manualRect = new Rect();
    public Rect followRect = new Rect();

    public boolean manualControl;
    /**
     * Blended rect actually applied to the camera, sized from the initial bounds in the
     * constructor.
     */
    public Rect boundsRect;
    public float lerpSpeed = 0.1f;
    public float defaultLerpSpeed = 0.1f;
    public float letterBoxLeftFraction;
    public float letterBoxRightFraction;
    public float letterBoxTopFraction;
    public float letterBoxBottomFraction;
    public float letterBoxLerp;


    public CameraObject(EntityMapInfo entityMapInfo) {
        super(9000, entityMapInfo);

        setScale(1.0f, 1.0f);

        syncBounds(this.entityMapInfo);

        boundsRect = new Rect(left, top, right - left, bottom - top);

        // Defaults leave side bars off and give 7% top and bottom bars, eased at a rate of 0.05.
        letterBoxLeftFraction = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        letterBoxRightFraction = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        letterBoxTopFraction = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        letterBoxBottomFraction = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        letterBoxLerp = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));

    }

    private void syncBounds(EntityMapInfo entityMapInfo) {
        float sx = getScaleX();
        float sy = getScaleY();
        // A bone-attached camera covers one screen centered on its position, scaled; otherwise the
        // map bounds give offsets from the position, e.g. x 500 with bounds[0] -400 and scale 1
        // gives left 100.
        if (parentBone != null) {
            left = position.x - GameManager.screenWidth / 2 * sx;
            right = position.x + GameManager.screenWidth / 2 * sx;
            top = position.y - GameManager.screenHeight / 2 * sy;
            bottom = position.y + GameManager.screenHeight / 2 * sy;
        } else {
            left = position.x + entityMapInfo.bounds[0] * sx;
            right = position.x + entityMapInfo.bounds[2] * sx;
            top = position.y + entityMapInfo.bounds[1] * sy;
            bottom = position.y + entityMapInfo.bounds[3] * sy;
        }
    }

    public final void fadeOutBars() {

        leftBarSize = Utility.lerp(leftBarSize, 0f, letterBoxLerp);
        rightBarSize = Utility.lerp(rightBarSize, 0f, letterBoxLerp);
        topBarSize = Utility.lerp(topBarSize, 0f, letterBoxLerp);
        bottomBarSize = Utility.lerp(bottomBarSize, 0f, letterBoxLerp);
        barAlpha = Utility.lerp(barAlpha, 0f, letterBoxLerp*1.5f);

        // Once all bars are nearly gone, the active-camera slot is released, but only if it still
        // points at this object.
        if (leftBarSize <= 0.01f && rightBarSize <= 0.01f && topBarSize <= 0.01f && bottomBarSize <= 0.01f) {
            if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.getUID() == UID) {
                ViewGameplay.cameraObject = null;
            }
        }
    }

    public final void fadeInBars() {
        leftBarSize = Utility.lerp(leftBarSize, letterBoxLeftFraction, letterBoxLerp);
        rightBarSize = Utility.lerp(rightBarSize, letterBoxRightFraction, letterBoxLerp);
        bottomBarSize = Utility.lerp(bottomBarSize, letterBoxBottomFraction, letterBoxLerp);
        topBarSize = Utility.lerp(topBarSize, letterBoxTopFraction, letterBoxLerp);

        // Alpha eases at one and a half times the bar rate.
        barAlpha = Utility.lerp(barAlpha, 255f, letterBoxLerp*1.5f);
    }

    public final void releaseGameplayCamera() {
        ViewGameplay.player.lockControls();
    }

    public final void endManualControl() {
        manualControl = false;
        // Restores the view saved in beginManualControl before unlocking the camera and the
        // player.
        CameraController.applyBounds(manualRect);
        CameraController.setLocked(false);
        ViewGameplay.player.unlockControls();
    }

    public final void beginManualControl() {
        releaseGameplayCamera();
        // The view must be captured before locking, so that endManualControl can restore it.
        CameraController.copyViewTo(manualRect);       // capture current view
        CameraController.setLocked(true);
        // Becoming the active camera keeps shouldUpdateObject true even when this object is off
        // screen.
        ViewGameplay.cameraObject = this;
        manualControl = true;
    }

    @Override
    public void _deallocateClass() {
        // Return early if we're already deallocating to prevent recursion
        if (isDeallocating) {
            return;
        }

        // Set the flag to true to indicate we're starting deallocation
        isDeallocating = true;

        if (boundsRect != null) {
            boundsRect.dispose();
        }

        boundsRect = null;


        super._deallocateClass();
        // Reset the flag after deallocation is complete
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Clearing the bone makes syncBounds fall back to the map bounds.
        parentBone = null;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCinematicEvent(String name, String[] params, Cinematic cinematic) {
        // Names are matched with contains, so "manualControlOn" is checked before
        // "manualControlOff" and any name containing "lerp" reaches the last branch.
        if (name.contains("manualControlOn")) {
            beginManualControl();
            return;
        }
        if (name.contains("manualControlOff")) {
            endManualControl();
            return;
        }

        if (name.contains("lerp")) {
            // params[1] carries either "default" or a numeric speed; a non-numeric value makes
            // parseFloat throw.
            if (params[1].equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
                return;
            }
            lerpSpeed = Float.parseFloat(params[1]);
            return;

        }

    }

    @Override
    public void onCinematicStartEvent(Cinematic cinematic) {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        setScale(1.0f, 1.0f);
        // Resyncs once every object exists, in case a parent bone or scale changed after
        // construction.
        syncBounds(entityMapInfo);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float value) {
        if (eventName.contains("manualControlOn")) {
            beginManualControl();
            return;
        }
        if (eventName.contains("manualControlOff")) {
            endManualControl();
            return;
        }
        if (eventName.contains("lerp")) {
            // The float overload takes the switch value as the speed directly.
            lerpSpeed = value;
            return;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String value) {
        if (eventName.contains("manualControlOn")) {
            beginManualControl();
            return;
        }
        if (eventName.contains("manualControlOff")) {
            endManualControl();
            return;
        }

        if (eventName.contains("lerp")) {
            if (value.equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
                return;
            }
            lerpSpeed = Float.parseFloat(value);
            return;
        }
        if (eventName.equals("setParentBone")) {
            // Requires a parent with a Spine skeleton; the value is used as the bone name.
            parentBone = parent.animation.skeleton.skeleton.findBone(value);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }


    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Yellow outline shows the target rect; the red rect below shows the blended bounds
        // applied to the camera.
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, top - point.y, right - point.x, top - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, left - point.x, bottom - point.y, right - point.x, bottom - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, right - point.x, bottom - point.y, right - point.x, top - point.y, 3, 255, 255, 0, 255);

        boundsRect.drawDebugRect(polygonSpriteBatch, "CameraObject ", point, 255, 0, 0, 255, 6.0f);

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Alpha is forced to full before drawing, so on screen the bars fade by size rather than
        // by transparency.
        barAlpha = 255f;
        float topHeight = 100+GameManager.screenHeight*topBarSize;
        // Every bar starts 100 units outside the screen edge to leave no gap; e.g. topBarSize 0.07
        // at screenHeight 1080 gives a visible 75.6-unit band.
        Bitmap.fillRect(polygonSpriteBatch,-100, -100, 100+GameManager.screenWidth*leftBarSize, 100+GameManager.screenHeight,0 , 0, 0,255);
        Bitmap.fillRect(polygonSpriteBatch,GameManager.screenWidth-GameManager.screenWidth*rightBarSize, -100, 100+GameManager.screenWidth*rightBarSize, GameManager.screenHeight+200,0 , 0, 0,(int) barAlpha);
        Bitmap.fillRect(polygonSpriteBatch,-100, -100, GameManager.screenWidth+200, topHeight,0 , 0, 0,(int) barAlpha);
        Bitmap.fillRect(polygonSpriteBatch,-100, GameManager.screenHeight-GameManager.screenHeight*bottomBarSize, GameManager.screenWidth+200, 100+GameManager.screenHeight*bottomBarSize,0 , 0, 0,(int) barAlpha);
    }

    @Override
    public boolean removeWithParent() {
        // Kept when its parent is removed.
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The active camera updates regardless of the rect so that its bars can finish fading.
        if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.UID == this.UID) {
            return true;
        }
        return super.shouldUpdateObject(rect);
    }

    @Override
    public void update() {
        // While a cinematic is playing, let the Cinematic system drive the camera.
        if (isCinematicPlaying) {
            return;
        }

        // The bone's world position, scale and rotation replace this object's own before the
        // bounds are recomputed.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
            rotation = parentBone.getRotation();
        }
        syncBounds(entityMapInfo);

        if (CameraController.isLocked() && manualControl) {
            GameManager.camera.translate(-rotation);
            CameraController.copyViewTo(cameraRect);
            // Each edge moves from the current view toward this object's edge by lerpSpeed per
            // update, which gives a smooth approach rather than a jump.
            float targetLeft   = Utility.lerp(cameraRect.left,   left,    lerpSpeed);
            float targetRight  = Utility.lerp(cameraRect.right,  right,   lerpSpeed);
            float targetTop    = Utility.lerp(cameraRect.top,    top,     lerpSpeed);
            float targetBottom = Utility.lerp(cameraRect.bottom, bottom,  lerpSpeed);

            boundsRect.setX(targetLeft);
            boundsRect.setY(targetTop);
            boundsRect.setWidth(targetRight - targetLeft);
            boundsRect.setHeight(targetBottom - targetTop);

            CameraController.applyBounds(boundsRect);

            followRect.copyFrom(boundsRect);
            fadeInBars();

        } else {
            // Fade the letterbox bars out
            fadeOutBars();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        syncBounds(entityMapInfo);

        // Same follow step as update, without the bone copy, run after the cinematic timeline has
        // moved this object; changes here should match update.
        if (CameraController.isLocked() && manualControl) {
            GameManager.camera.translate(-rotation);
            CameraController.copyViewTo(cameraRect);
            float targetLeft   = Utility.lerp(cameraRect.left,   left,    lerpSpeed);
            float targetRight  = Utility.lerp(cameraRect.right,  right,   lerpSpeed);
            float targetTop    = Utility.lerp(cameraRect.top,    top,     lerpSpeed);
            float targetBottom = Utility.lerp(cameraRect.bottom, bottom,  lerpSpeed);

            boundsRect.setX(targetLeft);
            boundsRect.setY(targetTop);
            boundsRect.setWidth(targetRight - targetLeft);
            boundsRect.setHeight(targetBottom - targetTop);

            CameraController.applyBounds(boundsRect);

            followRect.copyFrom(boundsRect);
            fadeInBars();

        } else {
            // Fade the letterbox bars out
            fadeOutBars();
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    @Override
    public void updateFromParent(float parentZooFactor, float parentDepth, float parentRotation,
                                 float parentPivot,
                                 float parentAlpha) {

        // If a bone is attached, that owns our transform (Spine)
        if (parentBone != null) {
            // Zeroing the zoom factor and depth lets the bone alone drive the transform while the
            // other parent values still pass through.
            parentZooFactor = 0f;
            parentDepth = 0f;
        }

        super.updateFromParent(parentZooFactor, parentDepth, parentRotation, parentPivot, parentAlpha);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds always come from syncBounds, never from the default GameObject bounds.
        syncBounds(entityMapInfo);
    }
}
