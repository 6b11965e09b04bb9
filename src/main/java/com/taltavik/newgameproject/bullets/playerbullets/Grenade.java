/*
 * A pooled player grenade thrown in an arc toward a target point. spawn takes an instance from the
 * static pool and initialize picks the animation from the critical flag, computes launch velocity
 * toward the data's target from the current position, and registers the grenade in the PolygonMap
 * lists. Each update moves by velocity and then adds gravity with no speed cap. The grenade is
 * killed once it leaves the map's update rectangle, and on death it shows a small blast only if it
 * still overlaps the bullet removal rectangle.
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
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class Grenade extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;

    /**
     * Copied from BulletData on each spawn; it is not read anywhere in this class.
     */
    public float explosionRadius;

    public boolean deallocating = false;


    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<Grenade> arrayList = (ArrayList<Grenade>) pools[i];
                for (int j = 0; j < arrayList.count(); j++) {
                    if (arrayList.get(j) != null)
                        arrayList.get(j)._deallocateClass();
                }
                arrayList.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }


    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Skeleton comes from the enemy bullet cache; the "bloodBone" bone found here is where
     * onBulletDie places the blast.
     */
    public Grenade() {
        super(107, 1);
        loadConfig();
        setCommomConfigValues(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null)
            this.impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionAABB(this, 0,0);
        collision.setLayerName("playerBullet");
        this.gunType = 11;
    }

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Grenade.csv");
        }
    }


    /**
     * readBulletData runs first because it sets isCritical, which picks criticalAnimState or
     * bulletState for the looping animation.
     */
    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        int animationIndex = 0;
        if (isCritical) {
            animationIndex = data.criticalAnimState;
        } else{
            animationIndex = data.bulletState;
        }

        animation.play(animationIndex, true, -1);

            // Hit points are set equal to the damage value, not read from config.
            maxHP = currentHP = damage;
            gravity = config.gravity;
             gravity = 1.5f;
             movementSpeed = 0.1f;

        // The velocity field is replaced by the object this call returns, aimed from the current
        // position toward targetX and targetY using the speed and gravity just set.
        velocity = BulletUtils.calculateProjectileVelocity(data.targetX, data.targetY, position.x, position.y, movementSpeed, gravity);

        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        collision.updateBounds();
        collision.setLayerName("playerBullet");
        explosionRadius = data.explosionRadius;
        animation.skeleton.skeleton.setFlipX(true);
        postInitialize(data);
    }

    /**
     * Grenades that die outside bulletRemoveRect show no blast; impactVFXBone must be set for the
     * effect's position to be read.
     */
    public void onBulletDie() {
        if (Utility.overlapsRect(this, PolygonMap.bulletRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
        }
    }

    /**
     * Gravity is added after the move, so it first affects the next frame's step.
     */
    public void updateBullet() {
        BulletUtils.moveWithVelocity(bullet, 1);
        applyGravity();
    }


    @Override
    public void applyGravity() {
        velocity.y = velocity.y + gravity;
    }

    @Override
    public void checkForRemove() {
        if (!Utility.overlapsRect(this, PolygonMap.updateRect)) {
            killBullet();
        }
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);

    }

    public void onCollisionBullet(GameObject otherGameObject) {
    }

    public void onGroundCollision(Collision collision) {
    }

    public void onObstacleCollision(GameObject tile) {
    }

    public void onDestroy() {
        pool.release(this);
    }

    public void onCollisionFirstHit(GameObject otherGameObject) {
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }


    /**
     * Returns null after showing a message when the pool is empty; initialize runs before the
     * grenade joins the map lists.
     */
    public static Grenade spawn(BulletData data) {
        Grenade b = (Grenade) pool.obtain(Grenade.class);
        if (b == null) {
            showBulletPoolEmptyMsg("Grenade");
            return null;
        }
        b.initialize(data);
        PolygonMap.getInstance().allEntities.add(b);
        PolygonMap.getInstance().gameObjects.add(b);
        return b;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard so a nested call during base teardown returns at once.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;

    }
}
