/*
 * Player bullet fired as a linked group. `spawn` takes a bullet from the shared pool, resets it
 * from BulletData and registers it with PolygonMap, and `linkBullets` then records up to four
 * sibling bullets from the same shot. Through these links, setting the accuracy-registration flag
 * and deallocating both reach every sibling. Collision uses a fixed-size box rather than the
 * skeleton, and the "playerBullet" layer is assigned on each `initialize`. The static config and
 * pool are shared by every instance. The constructor loads the config, `_deallocateStatic` tears
 * down the config and every pooled bullet, and `_initStatic` only nulls both.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WideGunBullet extends Bullet {

    /**
     * Re-entrancy guard that stops cycles when linked bullets deallocate one another.
     */
    public boolean deallocating = false;

    //Statics
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Sibling bullets from the same shot; null until `linkBullets` is first called, and emptied
     * again by each `initialize`.
     */
    public ArrayList<WideGunBullet> linkedBullets;

    public WideGunBullet() {
        super(106, 1);

        loadConfig();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null)
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");

        // A fixed-size box that does not follow the skeleton's pose.
        this.collision = new CollisionAABB(this,-30,-30);

        this.gunType = 10;
    }

    private void loadConfig() {
        // Parsed only once, until `_deallocateStatic` resets the reference.
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
        if (pool != null) {
            // Each pooled list has its non-null bullets deallocated, which also reaches their
            // linked siblings, then is cleared before the pool is freed.
            Object[] objects = pool.pools.values();
            for (int j = 0; j < pool.pools.size(); j++) {
                ArrayList gameObjects = (ArrayList) objects[j];
                for (int i = 0; i < gameObjects.size(); i++) {
                    if (gameObjects.get(i) != null) {
                        ((WideGunBullet) gameObjects.get(i))._deallocateClass();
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

        if (deallocating) {
            return;
        }
        deallocating = true;

        // Siblings are torn down first. The guard breaks cycles: if A links B and B links A, B's
        // nested call into A returns at once because A's flag is already set.
        if (linkedBullets != null) {
            for (int i = 0; i < linkedBullets.size(); i++) {
                if (linkedBullets.get(i) != null) {
                    (linkedBullets.get(i))._deallocateClass();
                }
            }
            linkedBullets.clear();
        }
        // Dropping the list means a reused instance starts with no links until `linkBullets`
        // creates a new one.
        linkedBullets = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onCollisionBullet(GameObject collider) {

    }

    @Override
    public void setHasRegisteredForAccuracy(boolean hasRegisteredForAccuracy) {

        this.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
        if (linkedBullets != null) {
            for (int i = 0; i < linkedBullets.size(); i++) {
                Bullet obj1 = (linkedBullets.get(i));
                if (obj1 != null) {
                    // The field is written directly rather than through this setter, so siblings
                    // do not propagate back and recurse. Every bullet in the group ends up with
                    // the same value.
                    obj1.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
                }
            }
        }
    }

    @Override
    public void updateBullet() {

        // Movement is the only per-frame behaviour this bullet adds.
        BulletUtils.moveInDirection(this);
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onGroundCollision(Collision groundGameObject) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool for reuse by `spawn`.
        pool.release(this);
    }


    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void onBulletDie() {

    }

    public static WideGunBullet spawn(BulletData bulletData) {
        // `obtain` can return null when the pool has no free bullet; a message is then shown and
        // null returned, so callers must check the result.
        WideGunBullet bullet = ((WideGunBullet) WideGunBullet.pool.obtain(WideGunBullet.class));
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("WideGunBullet");
            return null;
        }
        bullet.initialize(bulletData);
        // The bullet is registered both as a map entity and in the `gameObjects` list.
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public void initialize(BulletData bulletData) {
        initialize();
        // `readBulletData` runs before `isCritical` and `damage` are read below.
        readBulletData(bulletData);
        animation.skeleton.skeleton.setToSetupPose();
        // A critical shot swaps both the looping animation and the impact effect. For example,
        // with `isCritical` true, `criticalAnimState` and `criticalImpactVFX` are used.
        int animIndex = isCritical ? bulletData.criticalAnimState : bulletData.bulletState;
        int impactVFX = isCritical ? bulletData.criticalImpactVFX : bulletData.impactVFX;
        animation.play(animIndex, true, -1);
        bulletImpactVFX = impactVFX;
        // Health starts equal to damage; for example, a damage of 25 gives `currentHP` and `maxHP`
        // of 25.
        currentHP = maxHP = damage;
        // Speed comes from the CSV config, not from BulletData.
        movementSpeed = config.speed;
        setRemove(false);
        // Objects hit during the previous use of this pooled instance are forgotten, so they can
        // be hit again.
        this.damagedObject.clear();

        // Bounds and the collision box are refreshed from the reset state before the layer is set
        // and `postInitialize` runs.
        updateObjectBounds();
        collision.updateBounds();
        collision.setLayerName("playerBullet");

        postInitialize(bulletData);
        // The previous shot's links are removed, so siblings must be linked again after each
        // spawn.
        if (linkedBullets != null) {
            linkedBullets.clear();
        }
    }

    /**
     * Null arguments are skipped. There is no duplicate check, so calling this twice appends the
     * same bullets again, in the order left, wideLeft, right, wideRight.
     */
    public void linkBullets(WideGunBullet left, WideGunBullet wideLeft, WideGunBullet right, WideGunBullet wideRight) {
        if (linkedBullets == null) {
            linkedBullets = new ArrayList<>();
        }
        if (left != null)
            linkedBullets.add(left);
        if (wideLeft != null)
            linkedBullets.add(wideLeft);
        if (right != null)
            linkedBullets.add(right);
        if (wideRight != null)
            linkedBullets.add(wideRight);
    }
}
