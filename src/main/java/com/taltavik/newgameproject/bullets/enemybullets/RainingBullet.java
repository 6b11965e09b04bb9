/*
 * Pooled enemy projectile that drifts under optional gravity and then drops straight down a fixed
 * column once its y velocity turns positive. spawn takes an instance from the static pool, and
 * initialize resets it from BulletData, including the landing column taken from targetX. onDestroy
 * hands the instance back to the pool. Each updateBullet adds velocity straight to position, so
 * velocity holds the per-update displacement with speed already folded in. checkForRemove kills
 * the bullet once it leaves the map's update rectangle.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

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
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RainingBullet extends Bullet {
    public boolean useGravity = false;
    /**
     * Shared pool; it must be set up before spawn is called, and _deallocateStatic empties and
     * releases it.
     */
    public static ObjectPool bulletPool;
    public float fallTimer = 0;
    /**
     * Column the bullet locks to once velocity.y becomes positive; copied from data.targetX.
     */
    public float landingX;
    public boolean deallocating = false;

    public RainingBullet() {
        super(610, 2);
        isAdditiveAnim = true;
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
    }

    public static RainingBullet spawn(BulletData data) {
        RainingBullet bullet = (RainingBullet) bulletPool.obtain(RainingBullet.class);
        // An empty pool yields null, so callers must handle a missing bullet.
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("RainingBullet");
            return null;
        }
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void _deallocateStatic() {
        if (bulletPool != null) {
            // Every bullet held in each pool list is deallocated and the list cleared before the
            // pools themselves are released.
            Object[] bullets = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList<RainingBullet> bullets1 = (ArrayList<RainingBullet>) bullets[i];
                for (int j = 0; j < bullets1.count(); j++) {
                    if (bullets1.get(j) != null) bullets1.get(j)._deallocateClass();
                }
                bullets1.clear();
            }
            bulletPool.deallocatePools();
        }
        bulletPool = null;
    }

    public static void _initStatic() {
        bulletPool = null;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateBullet() {
        if (useGravity) applyGravity();
        // once falling, lock to the landing column and point straight down
        if (velocity.y > 0) {
            velocity.x = 0;
            position.x = landingX;
            rotation = 270;
            fallTimer = 0;
        }

        // Velocity is not multiplied by movementSpeed here because initialize has already folded
        // the speed into it.
        position.x += velocity.x;
        position.y += velocity.y;
    }

    public void initialize(BulletData data) {
        initialize();
        animation.skeleton.skeleton.setToSetupPose();
        readBulletData(data);
        movementSpeed = data.speed;
        owner = data.owner;
        maxHP = currentHP = data.hp;
        animation.play(data.bulletState, false, -1);
        this.bulletImpactVFX = data.impactVFX;
        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        useGravity = data.useGravity;
        // Fixed at 6 for every bullet, whatever the data holds.
        maxVelocityY = 6;
        // Scales the direction into per-update displacement, stored in a new Point; for example,
        // direction (0.5, -1) with speed 4 gives (2, -4).
        velocity = new Point(velocity.x * movementSpeed, velocity.y * movementSpeed);
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        // Always non-destroyable; unlike the other bullets, this one reads no destroyable mode.
        collision.setLayerName("enemyBulletNonDestroyable");
        hide = false;
        landingX = data.targetX;
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.drawAt(ps, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void onObstacleCollision(GameObject obs) {

    }

    @Override
    public void onGroundCollision(Collision other) {

    }

    /**
     * Returns this instance to the pool so spawn can reuse it.
     */
    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void onCollisionBullet(GameObject bullet) {

    }

    @Override
    public void checkForRemove() {
        // Kills the bullet as soon as it no longer overlaps the map's update rectangle.
        if (!Utility.overlapsRect(this, PolygonMap.updateRect)) killBullet();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obs) {

    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

}
