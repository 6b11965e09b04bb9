/*
 * A tutorial animation placed from map data plays the skeleton state chosen by its "sceneName"
 * attribute. The constructor loads the tutorial assets, then runs initialize and then
 * updateObjectBounds. While isActive is true, update advances the animation and collision box, and
 * paint draws the skeleton unless isSceneSkipped returns true. When the first play completes,
 * animationStateComplete keeps replaying the same sceneId. External event 12 turns the scene off,
 * and it also flags the scene for removal if the tutorial panel reports the scene finished.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TutorialScene extends GameObject {

    /**
     * Shared counter used only to build unique names; _initStatic resets it to 0, so names restart
     * from "TutorialScene0".
     */
    public static int instanceCount = 0;
    public boolean isActive;
    public int sceneId;
    /**
     * True only while _deallocateClass is running, so a nested call during super._deallocateClass
     * returns at once.
     */
    public boolean blockDeallocation = false;
    public TutorialScene(EntityMapInfo eMapInfo) {
        super(430, eMapInfo);
        // Post-increment: the first instance is named "TutorialScene0" and the counter becomes 1.
        name = "TutorialScene" + instanceCount++;
        // Load animations specific to the tutorial scene
        BitmapCacher.loadTutorialScene();
        initialize();
        updateObjectBounds();
    }

    public static void _deallocateStatic() {

    }

    public static void _initStatic() {
        instanceCount = 0;
    }

    /**
     * Outside dev builds this always returns false. In dev builds it returns true for every
     * sceneId except the six VISIBLE_SCENE constants. sceneId holds the hashed scene name from
     * initialize, so the constants are compared as hashes.
     */
    public boolean isSceneSkipped() {

        if(!Game.isDevBuild) {
            return false;
        }

        int scene = sceneId;

        if(scene==Constants.TUTORIAL.VISIBLE_SCENE_1) {
            return false;
        }

        if(scene==Constants.TUTORIAL.VISIBLE_SCENE_2) {
            return false;
        }

        if(scene==Constants.TUTORIAL.VISIBLE_SCENE_3) {
            return false;
        }

        if(scene==Constants.TUTORIAL.VISIBLE_SCENE_4) {
            return false;
        }

        if(scene==Constants.TUTORIAL.VISIBLE_SCENE_5) {
            return false;
        }

        if(scene==Constants.TUTORIAL.VISIBLE_SCENE_6) {
            return false;
        }

        return true;
    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entrant deallocation
        if (blockDeallocation) {
            return;
        }
        // The flag is set before the superclass runs, so re-entry is blocked. It is cleared
        // afterwards so a later deallocation can run again; if super._deallocateClass throws, the
        // flag stays true.
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void animationStateComplete(int s) {
        // The first play used loop false and minLoopCount. Every completion after that restarts
        // the same sceneId with loop true and a count of -1.
        animation.play(sceneId, true, -1);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    public void initialize() {

        // Load animation for the tutorial scene
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialScene);

        // Uniform scale taken from the first element of the map's scale array.
        animation.skeleton.skeleton.getRootBone().setScale(this.entityMapInfo.scale[0]);

        // Defaults to 3 when the attribute is absent. A non-numeric value throws
        // NumberFormatException out of the constructor.
        int loopCount = Integer.parseInt(this.entityMapInfo.attributes.getOrDefault("minLoopCount", "3"));

        // With no "sceneName" attribute, "airStrike" is used, so the fallback below then plays the
        // same state.
        sceneId = PlatformService.hashString(this.entityMapInfo.attributes.getOrDefault("sceneName", "airStrike"));

        // An unknown scene name throws from play, so "airStrike" is played instead; sceneId is
        // set to that hash, and animationStateComplete replays that value later.
        try {
            animation.play(sceneId, false, loopCount);
        } catch (Exception e) {
            sceneId = PlatformService.hashString("airStrike");
            animation.play(sceneId, false, loopCount);
        }

        // Set a default collision box
        collision = new CollisionAABB(this);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        // Any other event id is ignored. Event 12 always deactivates the scene. It is flagged for
        // removal only when the tutorial panel says the scene is finished; otherwise it stays in
        // the map, frozen and undrawn.
        if(eventId== 12) {
            setRemove(ScreenTutorial.tutorialPanel.isSceneFinished());
            isActive = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {

        // Drawing is skipped while inactive or while isSceneSkipped returns true.
        if(isSceneSkipped() || !isActive) {
            return;
        }

        // Custom rendering for the tutorial scene
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // The debug box is drawn even when the scene is inactive or skipped.
        if (Debug.collisionsAndPaths) {
            collision.debugRender(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {

        // An inactive scene keeps its last animation pose and collision bounds unchanged.
        if(!isActive) {
            return;
        }

        // Update animation and collision box
        animation.advance();
        collision.updateBounds();


    }
}
