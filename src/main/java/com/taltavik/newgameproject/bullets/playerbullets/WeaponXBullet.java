/*
 * Pooled player bullet that moves along its direction every frame through
 * `BulletUtils.moveInDirection`, drawn from a skeleton in the player-bullet cache. Its collision
 * box follows that skeleton. When the bullet dies while it overlaps `PolygonMap.bulletRemoveRect`,
 * it spawns a normal explosion effect at its impact bone. It shares a static config and pool
 * across all instances. The constructor loads the config lazily, `_deallocateStatic` releases the
 * config and tears down every pooled bullet, and `_initStatic` only nulls both.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WeaponXBullet extends Bullet {

    /**
     * Re-entrancy guard that is true only while `_deallocateClass` runs on this instance.
     */
    public boolean deallocating = false;

    //Statics
    public static ConfigrationAttributes config;
    /**
     * Shared by all instances; `onDestroy` returns bullets here, so it must be set while any
     * bullet is alive.
     */
    public static ObjectPool pool;

    public WeaponXBullet() {
        super(103, 1);
        // The config is loaded before `setCommomConfigValues` reads it; later constructors reuse
        // the same parsed CSV.
        loadConfig();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        // The collision box is sized from the skeleton's pose rather than from fixed dimensions.
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        gunType = 7;
    }

    private void loadConfig() {
        // Parsed at most once until `_deallocateStatic` sets it back to null.
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
        if (pool != null) {
            // Walks every list stored in the pool, deallocates each non-null bullet, clears the
            // list, then frees the pool.
            Object[] objects = pool.pools.values();
            for (int j = 0; j < pool.pools.size(); j++) {
                ArrayList gameObjects = (ArrayList) objects[j];
                for (int i = 0; i < gameObjects.size(); i++) {
                    if (gameObjects.get(i) != null) {
                        ((WeaponXBullet) gameObjects.get(i))._deallocateClass();
                    }
                }
                gameObjects.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void _deallocateClass() {

        // A nested call that arrives during teardown returns here instead of recursing.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onCollisionBullet(GameObject collider) { }

    /**
     * Movement is the only per-frame behaviour this bullet adds; its collision and animation hooks
     * are empty.
     */
    @Override
    public void updateBullet() { BulletUtils.moveInDirection(this); }

    @Override
    public void onObstacleCollision(GameObject obstacle) { }

    @Override
    public void onGroundCollision(Collision groundGameObject) { }

    @Override
    public void animationEvent(int trackIndex, float time, String event) { }

    @Override
    public void onCollisionFirstHit(GameObject collider) { }

    @Override
    public void animationStateComplete(int trackIndex) { }

    @Override
    public void onDestroy() {
        // Makes this instance available to the next `pool.obtain` call.
        pool.release(this);
    }

    @Override
    public void onBulletDie() {
        // The explosion is only created when the bullet overlaps the remove rectangle, so a bullet
        // dying outside it leaves no effect. The position is read from `impactVFXBone`, so the
        // bone must have been found in the constructor.
        if(Utility.overlapsRect(this,PolygonMap.bulletRemoveRect))
        VFX.createVFX(VFX.NORMAL_EXPLOSION_1,impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
    }
}
