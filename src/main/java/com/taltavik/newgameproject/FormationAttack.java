/*
 * A moving, map-placed attack that shows a formation skeleton and spawns a CustomVFX child on each
 * bone whose name contains "energyBall". Attributes from EntityMapInfo supply velocity, skeleton
 * file, child animation, playback speed and removal time; initialize then loads the skeleton
 * through a static per-file cache and plays it. Children spawn at construction unless the
 * attributes carry a parentWave, in which case event 604 triggers them. Each update counts the
 * removal timer, moves by constant velocity and grows the scale toward 1. Wave events 606 and 607
 * are passed on to parentWave.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class FormationAttack extends GameObject {

    /**
     * The hashed key of the skeleton animation that initialize plays.
     */
    public static final int animationKey = PlatformService.hashString("animation");
    /**
     * Shared across instances; disposeSkeletonResourceCache disposes and nulls it, and
     * getSkeletonResources recreates it on demand.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletonResourceCache = new DictionaryKeyValue<>();
    public String formationName;
    public String objectAnim;
    public float animationSpeed;
    public float removeTime;
    public Array customVfxChildren;
    public Timer removeTimer;
    public Array energyBones;
    public boolean blockDeallocation = false;

    public FormationAttack(EntityMapInfo entityMapInfo) {
        // loadProperties must run before initialize, which reads removeTime, formationName,
        // animationSpeed and objectAnim.
        super(428, entityMapInfo);
        loadProperties(entityMapInfo.attributes);
        initialize();
        updateObjectBounds();
        isBullet = true;
    }

    public static void disposeSkeletonResourceCache() {
        // Disposes every cached resource, clears the dictionary and drops it.
        if (skeletonResourceCache == null) return;
        Iterator<String> iterator = skeletonResourceCache.keyIterator();
        while (iterator.moveNext()) {
            skeletonResourceCache.get(iterator.getCurrent()).dispose();
        }
        if (skeletonResourceCache != null) skeletonResourceCache.clear();
        skeletonResourceCache = null;
    }

    private void loadProperties(DictionaryKeyValue<String, String> properties) {
        // Defaults: speed 0, formation "star", child animation "energyBall9", playback speed 1,
        // remove time 300; a non-numeric value makes parseFloat throw NumberFormatException.
        this.velocity.x = Float.parseFloat(properties.getOrDefault("speedX", "0"));
        this.velocity.y = Float.parseFloat(properties.getOrDefault("speedY", "0"));
        this.formationName = properties.getOrDefault("formationName", "star");
        this.objectAnim = properties.getOrDefault("objectAnim", "energyBall9");
        this.animationSpeed = Float.parseFloat(properties.getOrDefault("animationSpeed", "1"));
        this.removeTime = Float.parseFloat(properties.getOrDefault("removeTime", "300"));
    }

    public static void _initStatic() {
        skeletonResourceCache = new DictionaryKeyValue<>();

    }

    /**
     * Each call rescans the bones and replaces customVfxChildren with a new array, so a second
     * call spawns a second set of children.
     */
    public final void spawnChildVFX() {
        collectEnergyBones();
        customVfxChildren = new Array();
        //spawn a child vfx on each energy bone
        for (int i = 0; i < energyBones.size; i++) {
            // CustomVFX reads its animation from the shared attributes, so objectAnim is written
            // there before each child is built.
            this.entityMapInfo.attributes.put("animationName", objectAnim);
            Entity customVfx = new CustomVFX(this.entityMapInfo, (Bone) energyBones.get(i));
            // The index is appended to the fixed "00" prefix, so child 12 is named
            // "CustomVFX.0012".
            customVfx.name = "CustomVFX.00" + (i);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), customVfx, customVfx.name);
            customVfxChildren.add(customVfx);
            addChild(customVfx);
        }
        // The removal countdown is started only here, after the children exist.
        removeTimer.play();
    }

    public final SkeletonResources getSkeletonResources(String fileName) {
        if (skeletonResourceCache == null) {
            skeletonResourceCache = new DictionaryKeyValue<>();
        }
        SkeletonResources SR = skeletonResourceCache.get(fileName);
        if (SR == null) {
            // Loaded once per file name from the FormationAttack image folder at the cached
            // formation scale.
            SR = new SkeletonResources("Images/GameObjects/FormationAttack/" + fileName, BitmapCacher.formationAttackScale);
            skeletonResourceCache.put(fileName, SR);
        }

        return SR;
    }

    public final void collectEnergyBones() {
        Array allBones = animation.skeleton.skeleton.getBones();
        energyBones = new Array();
        for (int i = 0; i < allBones.size; i++) {
            // Spine's Bone.toString returns the bone's name, so this keeps bones whose name
            // contains "energyBall".
            if (allBones.get(i).toString().contains("energyBall"))
                energyBones.add(allBones.get(i));
        }
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        // Same re-entry guard as in FireVFX: a nested call while deallocation is running returns
        // immediately.
        blockDeallocation = true;
        energyBones = null;
        customVfxChildren = null;
        if (removeTimer != null)
            removeTimer.dispose();
        removeTimer = null;
        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float state, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        // Created first because spawnChildVFX plays it.
        removeTimer = new Timer(removeTime);
        // The skeleton must exist before spawnChildVFX, since collectEnergyBones reads its bones.
        animation = new SkeletonAnimation(this, getSkeletonResources(this.formationName));
        if (this.entityMapInfo.attributes.containsKey("parentWave") == false) {
            //this formationAttack did not come from a wave, hence spawn a childVFX
            spawnChildVFX();
        }
        animation.play(animationKey, false, -1);
        animation.skeleton.setSpeed(animationSpeed);
        // The root bone takes the object's scale so the skeleton is drawn at the same size.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.advance();
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Inside a wave, destruction is reported by running event 607, which forwards it to
        // parentWave.
        if (parentWave != null) {
            onExternalEvent(607, this);
        }

    }

    @Override
    public void onExternalEvent(int eventID, Entity entity) {
        switch (eventID) {
            case 604:
                spawnChildVFX();
                break;
            case 611:
                setRemove(true);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        if (Debug.collisionsAndPaths) {
            // Draws a 20 by 20 yellow square centred on each energy bone, offset by the view
            // point.
            for (int i = 0; i < energyBones.size; i++) {
                Bitmap.fillRect(
                        polygonSpriteBatch, (int) ((Bone) energyBones.get(i)).getWorldX() - point.x - 10,
                        (int) ((Bone) energyBones.get(i)).getWorldY() - point.y - 10, 20, 20,
                        255, 255, 0, 255);
            }
        }
        drawBounds(polygonSpriteBatch, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Stopped right after firing so the object is flagged for removal once.
        if (removeTimer.update()) {
            this.setRemove(true);
            removeTimer.stop();
        }
        position.x += velocity.x;
        position.y += velocity.y;
        // The scale grows by 0.01 per update until it reaches 1, so starting from 0.5 takes about
        // 50 updates, and the last step can overshoot slightly.
        if (getScaleX() < 1) {
            setScale(getScaleX() + 0.01f);
        }
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.advance();
    }

}
