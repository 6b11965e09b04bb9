/*
 * A player bullet that moves straight along its direction on every update, draws its Spine
 * skeleton, and plays a sound when it damages an enemy that is not invulnerable. One configuration
 * and one object pool are held in statics shared by every instance. The first constructor call
 * loads the configuration, and onDestroy hands the instance back to the pool. _initStatic clears
 * both statics, and _deallocateStatic tears down the configuration, each pooled instance and then
 * the pool itself.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class NuclearBlasterBullet extends Bullet {


    /**
     * Shared by all instances; it is created lazily by loadConfig and released only in
     * _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    /**
     * onDestroy calls release on this field, so it must be assigned before any instance is
     * destroyed.
     */
    public static ObjectPool pool;
    /**
     * Set while _deallocateClass runs, so a re-entrant call made during the superclass teardown
     * returns at once.
     */
    public boolean blockDeallocation = false;

    public NuclearBlasterBullet() {
        super(121, 1);
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        // The collision box is built from the skeleton's bounds, so the animation has to exist
        // first.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        gunType = 48;
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object[] objArr = pool.pools.values();

            // Each value in the pool map is a list of pooled instances.
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arr = (ArrayList) objArr[i];
                // The cast assumes every list holds only this class; null slots are skipped.
                for (int j = 0; j < arr.count(); j++) if (arr.get(j) != null) ((NuclearBlasterBullet)arr.get(j))._deallocateClass();

                // The lists are emptied before deallocatePools so no torn-down instance stays
                // referenced.
                arr.clear();
            }
            pool.deallocatePools();
        }
        pool = null;

    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public void loadConfig() {
        // Only the first instance reads the CSV; later instances reuse the same attributes.
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/NuclearBlaster.csv");
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        super._deallocateClass();
        // The flag is cleared again so that a later teardown of this reused instance is not
        // skipped.
        blockDeallocation = false;

    }

    @Override
    public void onCollisionFirstHit(GameObject collidedObject) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);

    }

    @Override
    public void updateBullet() {
        BulletUtils.moveInDirection(this);
    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void onDestroy() {
        // The instance goes back to the pool for reuse instead of being freed.
        pool.release(this);

    }

    @Override
    public void onDamageObject(float damage, GameObject gameObject) {
        // The sound plays only for a hit on an enemy that is not invulnerable, at this bullet's
        // inherited volume.
        if (gameObject.isEnemy && !gameObject.enemy.invulnerable) {
            SoundManager.playSoundVolume(229, volume, false);
        }

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

}
