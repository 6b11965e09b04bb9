/*
 * A player bullet that moves straight along its direction, draws its Spine skeleton, and plays a
 * sound on each damaging hit against an enemy that is not invulnerable. The constructor lazily
 * loads a CSV configuration into a static shared by all instances. It also looks up the skeleton's
 * "bloodBone" as the anchor for impact effects. Instances are recycled through a static pool:
 * onDestroy returns them, and _deallocateStatic releases the configuration, each pooled instance
 * and the pool.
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

public class PlasmaGunBullet extends Bullet {


    /**
     * Created lazily by loadConfig on the first construction; only _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    /**
     * onDestroy dereferences this pool, so it has to be set before any bullet is destroyed.
     */
    public static ObjectPool pool;
    /**
     * Set during _deallocateClass so nested calls from the superclass teardown return immediately.
     */
    public boolean blockDeallocation = false;

    public PlasmaGunBullet() {
        super(119, 1);
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null) {
            // Impact effects are positioned at this bone, which is looked up only when the
            // skeleton exists.
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        // The collision box tracks the skeleton's bounds, so it is created after the animation.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        gunType = 17;

    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object[] objArr = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arr = (ArrayList) objArr[i];
                // Every non-null pooled instance is torn down; the cast relies on the pool lists
                // holding only this class.
                for (int j = 0; j < arr.count(); j++) if (arr.get(j) != null) ((PlasmaGunBullet)arr.get(j))._deallocateClass();
                // Each list is cleared before deallocatePools so that it keeps no released
                // instances.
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
        // The first instance parses the CSV, and all later ones share the result.
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        super._deallocateClass();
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
        // Destroyed bullets return to the pool for reuse.
        pool.release(this);

    }

    @Override
    public void onDamageObject(float damage, GameObject gameObject) {
        // An enemy hit plays the sound only when the enemy is not invulnerable; the volume comes
        // from the inherited field.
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
