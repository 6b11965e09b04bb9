/*
 * Arrow that points in its placed direction by playing "go_right" or "go_left" for a configured
 * number of cycles. It then hides for invisTime before playing again. The CSV config is read once
 * and shared by all instances. When the animation completes, visibilityTimer starts; update keeps
 * the arrow hidden while it runs and replays the direction when it fires. Switch events whose name
 * contains "activate" show or hide the arrow, and it is not added to grid cells.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DirectionPointer extends GameObject {
    public static ConfigrationAttributes configAttributes;
    public boolean isVisible = true;
    public Timer visibilityTimer;
    public int invisTime, cyclesToPlay;
    public float baseRotation;
    public boolean isDeallocating = false;

    public DirectionPointer(EntityMapInfo mapInfo) {
        super(340, mapInfo);
        BitmapCacher.loadDirection();
        loadConfig();
        readConfig(mapInfo.attributes);
        // Hidden time and cycle count come from the shared config, so all arrows behave alike.
        visibilityTimer = new Timer(invisTime);
        animation = new SkeletonAnimation(this, BitmapCacher.direction, true);
        // Keeping the placed angle lets each updateDirection start from it, so the 180 degree
        // flips do not build up.
        baseRotation = rotation;
        updateDirection(false);
    }

    public static void loadConfig() {
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/directionPointer.csv");
    }

    private void readConfig(DictionaryKeyValue spawnParams) {
        // parseInt throws if either config entry is missing or not a whole number.
        invisTime = Integer.parseInt((String) configAttributes.attributes.get("invisTime"));
        cyclesToPlay = Integer.parseInt((String) configAttributes.attributes.get("numberOfCyclesToPlay"));
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }


    public final void updateDirection(boolean onlyRight) {
        // Plays "go_right" first; the second play replaces it when the angle faces left.
        animation.play(PlatformService.hashString("go_right"), onlyRight, cyclesToPlay);
        rotation = baseRotation;
        rotation = rotation % 360f;
        rotation = Utility.normalizeAngle(rotation);
        // Angles strictly between 90 and 270 face left; 90 and 270 themselves count as right. For
        // example, an angle of 200 after normalization plays "go_left" and becomes 380 % 360 = 20,
        // keeping the arrow upright.
        if (rotation > 90f && rotation < 270f) {
            animation.play(PlatformService.hashString("go_left"), onlyRight, cyclesToPlay);
            rotation += 180f;
        }
        rotation = rotation % 360f;
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (visibilityTimer != null) {
            visibilityTimer.dispose();
        }
        visibilityTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The end of the animation's cycles starts the hidden period.
        visibilityTimer.play();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float value) {
        // contains also matches "deactivate", so the value alone decides visibility.
        if (eventName.contains("activate")) {
            // Any non-zero value shows the arrow; only 0 hides it.
            isVisible = value == 0 ? false : true;
            if (isVisible) {
                // Showing replays the direction animation right away.
                updateDirection(true);
            }
            if (!isVisible) {
                if (visibilityTimer.isRunning()) {
                    visibilityTimer.stop();
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (isVisible) {
            SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cameraPoint);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Stays hidden for the whole time the timer runs.
        if (visibilityTimer.isRunning()) {
            isVisible = false;
        }
        // When the timer fires it is stopped, the animation restarts and the arrow shows again.
        if (visibilityTimer.update()) {
            visibilityTimer.stop();
            updateDirection(true);
            isVisible = true;
        }
        if (isVisible) {
            // The shared pointer scale is applied every visible frame before the skeleton
            // advances.
            animation.skeleton.skeleton.getRootBone().setScale(BitmapCacher.directionPointerScale);
            animation.advance();
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }
}
