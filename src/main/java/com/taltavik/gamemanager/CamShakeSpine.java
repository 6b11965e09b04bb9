/*
 * Camera shake driven by a Spine skeleton: each frame, the change in one bone's position, rotation
 * and scale is copied onto the world camera. The constructor reads the skeleton's "small",
 * "medium" and "big" events to give listed animations a shake level. start plays an animation only
 * if its level is at least the running shake's priority. Each completion callback counts one play
 * and replays the animation until duration plays are done. update applies the bone's motion while
 * the static shaking flag is set.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

/**
 * Handles camera shake spine animation
 */
public class CamShakeSpine implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public Bone cameraBone;
    /**
     * Static, so every instance and Camera2D.setZoom read the same flag; the constructor resets
     * it.
     */
    public static boolean shaking = false; // is screen currently shaking

    public DictionaryKeyValue shakeLevels; // shake level per animation
    public int priority; // the 'importance' of current screen shake
    public float lastX;
    public float lastY;
    public float lastRotation, intensity;
    public int elapsed;

    public CamShakeSpine() {
        shaking = false;
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1f);

        shakeLevels = new DictionaryKeyValue<>();
        loadEvents(shakeLevels);
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
    }

    /**
     * For example, "medium" gives 2; any other event name gives -1 and is skipped by loadEvents.
     */
    public final int parseLevel(String data) {
        // event names map to shake levels
        switch (data) {
            case "small":
                return 1;
            case "medium":
                return 2;
            case "big":
                return 3;
        }

        return -1;
    }

    public final void loadEvents(DictionaryKeyValue events) {
        Iterator i = skeleton.skeleton.getData().getEvents().iterator();
        EventData eventData;

        while (i.hasNext()) {
            eventData = (EventData) i.next();
            int level = parseLevel(eventData.getName());

            if (level != -1) {
                // The event's string value lists animation names separated by commas, so
                // "hitA,hitB" maps both name hashes to this event's level.
                String[] animations = Utility.splitString(eventData.getString(), ",");

                for (int j = 0; j < animations.length; j++) {
                    events.put(PlatformService.hashString(animations[j]), level);
                }
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // duration counts whole plays. With duration 3, the animation plays once, is replayed
        // twice, and the third completion clears shaking.
        if (++elapsed >= duration) {
            shaking = false;
        } else {
            ViewGameplay.debugValue = (duration - elapsed);
            skeleton.setAnimationLooped(animationId, false);
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }


    public int duration;

    public void start(int animationId, int duration, OrthographicCamera camera, float intensity, String LEVEL_INDEX) { // pass shake intensity according to current zoom level
        // A zero duration sets elapsed to the running shake's count, so the next completion ends
        // that shake.
        if (duration == 0) {
            elapsed = this.duration;
        } else {

            // Animations that no event lists default to level 1.
            int shakeLevel = (Integer) shakeLevels.getOrDefault(animationId, 1);


            // An equal or higher level replaces a running shake. For example, while a level 2
            // shake runs, a level 1 request is dropped and a level 3 request restarts the shake.
            if (!shaking || priority <= shakeLevel) {
                shaking = true;
                // The bone's current pose becomes the baseline, so update moves the camera only by
                // changes made from here.
                lastX = cameraBone.getWorldX();
                lastY = cameraBone.getWorldY();
                lastRotation = cameraBone.getWorldRotationX();

                // Set animation
                skeleton.setAnimationLooped(animationId, false);

                // Set camera shake parameters
                priority = shakeLevel;
                this.duration = duration;
                elapsed = 0;
                setIntensity(intensity);
                ViewGameplay.debugTimer.play();
                ViewGameplay.debugLabel = PlatformService.getCachedString(animationId);
                ViewGameplay.debugValue = this.duration;
                ViewGameplay.debugKey = LEVEL_INDEX;
            }
        }
    }

    /**
     * The camera moves opposite to the bone: with lastX 100 and the bone at 103, deltaX is -3.
     */
    public void update(OrthographicCamera camera) {
        if (!shaking) return;
        skeleton.update();

        float cameraRotation = cameraBone.getWorldRotationX();
        camera.rotate(lastRotation - cameraRotation);
        lastRotation = cameraRotation;

        // Zoom goes through GameManager.camera, not the camera argument. Intensity 1 with a bone
        // scale of 1.25 gives a camera zoom of 1 / 1.25 = 0.8.
        GameManager.camera.applyZoom(intensity * cameraBone.getWorldScaleX());

        float cameraX = cameraBone.getWorldX();
        float cameraY = cameraBone.getWorldY();
        float deltaX = lastX - cameraX;
        float deltaY = lastY - cameraY;

        // A step over 20 units on either axis is skipped, but the baseline still moves to the new
        // position below.
        if (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
            // jumps larger than 20 units are not applied
        } else {
            camera.translate(deltaX, deltaY);
        }

        lastX = cameraX;
        lastY = cameraY;
    }
}
