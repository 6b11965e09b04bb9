/*
 * Pooled player bullet that draws a skeleton from the vfx cache and collides through a box that
 * follows that skeleton, on the "playerBullet" layer. Its movement, hit and removal hooks are
 * empty, so each frame it only checks terrain, advances the animation, refreshes its collision
 * bounds and runs the empty removal hook. Its life ends when any animation track completes, which
 * calls killBullet. The config and pool are static and shared by every instance. The first
 * constructor loads the config, `_deallocateStatic` tears down the config and every pooled bullet,
 * and `_initStatic` only nulls both references.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ShotGunBullet extends Bullet {
    /**
     * Re-entrancy guard for `_deallocateClass`, true only while that method is running on this
     * instance.
     */
    public boolean deallocating = false;

    //Statics
    public static ConfigrationAttributes config;
    /**
     * Shared by all instances; `onDestroy` releases into it, so it must be non-null whenever a
     * bullet is destroyed.
     */
    public static ObjectPool pool;

    public ShotGunBullet() {
        super(109, 1);

        // The config has to exist before `setCommomConfigValues` reads it; only the first bullet
        // built after a reset parses the CSV.
        loadConfig();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.vfx);
        // `impactVFXBone` is only assigned when a skeleton was loaded for this animation.
        if (animation.skeleton != null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");

        // The collision box takes its extent from the skeleton's current pose rather than from
        // fixed sizes.
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.collision.setLayerName("playerBullet");
        this.gunType = 3;
    }


    private void loadConfig() {
        // The null check makes the CSV load once per config lifetime; once `_deallocateStatic`
        // nulls it, the next constructor loads it again.
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
    }

    public static void _deallocateStatic() {
        if(config != null)
        {
            config.release();
        }
        config = null;
        if (pool != null) {
            // Each value in `pool.pools` is cast to an ArrayList of bullets, and the lists are
            // walked by index up to `pools.size()`.
            Object[] objects = pool.pools.values();
            for (int j = 0; j < pool.pools.size(); j++) {
                ArrayList gameObjects = (ArrayList) objects[j];
                for (int i = 0; i < gameObjects.size(); i++) {
                    if (gameObjects.get(i) != null) {
                        ((ShotGunBullet) gameObjects.get(i))._deallocateClass();
                    }
                }
                // Clearing each list after its bullets are torn down leaves no deallocated bullets
                // in it before `deallocatePools` runs.
                gameObjects.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    /**
     * Unlike `_deallocateStatic`, this releases nothing and only drops the references.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void _deallocateClass() {

        // If the base deallocation calls back into this method, the nested call returns here
        // instead of recursing.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();

        // Cleared afterwards so that a later, separate deallocation of this instance is not
        // skipped.
        deallocating = false;
    }

    @Override
    public void onCollisionBullet(GameObject collider) {

    }

    @Override
    public void updateBullet() {

    }

    @Override
    public void updateWithSimpleObject() {

    }

    @Override
    public void checkForRemove() {

    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onGroundCollision(Collision groundGameObject) {

    }

    @Override
    public void takeDamage(Entity collider, float damage) { }


    @Override
    public void onExternalEvent(int eventID, Entity collider) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Any track finishing ends the bullet, so the animation's length sets how long it lives.
        killBullet();
    }

    @Override
    public void onDestroy() {
        // Hands this instance back to the shared pool so it can be obtained again.
        pool.release(this);
    }


    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are copied from the collision box, with `top` taking the smaller Y and
        // `bottom` the larger.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void updateCollision() { collision.updateBounds(); }

    @Override
    public void update() {
        // The order matters: movement hooks run first, then terrain, then the animation advances,
        // so the collision bounds come from the new pose before the removal check reads them.
        updateBullet();
        updateWithSimpleObject();
        checkForTerrain();
        animation.advance();
        updateCollision();
        checkForRemove();
    }

    @Override
    public void onDamageObject(float finalDamage, GameObject damagedObject) {

    }

    @Override
    public void onBulletDie() {

    }
}
