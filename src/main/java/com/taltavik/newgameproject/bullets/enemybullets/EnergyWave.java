/*
 * EnergyWave is a pooled enemy projectile. It plays a looping additive wave animation, flipped to
 * match the way its owner faces, and ends itself when an animation state completes. spawn takes an
 * instance from the static pool and resets it from BulletData through initialize. It then
 * registers the instance with the map's entity and collision lists, and onDestroy hands it back to
 * the pool. updateBullet adds no movement of its own, and the contact callbacks are empty, so the
 * wave only acts through the base Bullet's handling while it lives. _deallocateStatic tears down
 * every pooled instance and drops the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class EnergyWave extends Bullet {

    /**
     * spawn calls obtain on this directly, so the pool must be assigned before the first spawn;
     * _initStatic and _deallocateStatic both leave it null.
     */
    public static ObjectPool pool;
    /**
     * Set for the duration of _deallocateClass so a nested call back into it returns at once
     * instead of tearing down twice.
     */
    public boolean deallocating = false;


    public EnergyWave() {
        super(618, 2);

        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);


        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        isAdditiveAnim = true;
        // The collision box is built from the Spine skeleton, so it follows the posed animation
        // rather than fixed dimensions.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }




    public static EnergyWave spawn(BulletData data) {
        // obtain yields null when no instance is free; callers of spawn must handle the null
        // return.
        EnergyWave bullet = (EnergyWave) pool.obtain(EnergyWave.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("EnergyWave");
            return null;
        }

        // Reset happens before registration so the map never sees a half-initialized wave.
        bullet.initialize(data);


        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }


    public static void _deallocateStatic() {
        if (pool != null) {

            // Each list of pooled instances is torn down entry by entry, skipping null slots, and
            // cleared before the pool itself is released.
            Object[] array = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.count(); j++) {
                    if (list.get(j) != null) {
                        ((EnergyWave) list.get(j))._deallocateClass();
                    }
                }
                list.clear();

            }
            pool.deallocatePools();

        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }





    private void initialize(BulletData data) {
        // Base reset runs first so readBulletData and the owner assignment are not overwritten;
        // owner must be non-null because the flip below reads its facing direction.
        initialize();
        readBulletData(data);
        owner = data.owner;

        // A pooled instance may carry bones from its last use, so the pose is reset before the new
        // animation starts.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(AdditiveVFX.WAVE, true, 1);
        animation.skeleton.skeleton.setFlipX(owner.gameObject.facingDirection == -1);
        // One advance poses the skeleton so collision.updateBounds measures the wave's real shape.
        animation.advance();
        collision.setLayerName("enemyBulletNonDestroyable");
        collision.updateBounds();

        maxHP = currentHP = 999;


        setRemove(false);
        // Cleared so a reused wave can damage targets it already hit in an earlier life.
        damagedObject.clear();
        // Must follow collision.updateBounds because updateObjectBounds reads the collision
        // extents.
        updateObjectBounds();
        hide = false;
        doesShockDamage = true;
        postInitialize(data);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;

        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void updateBullet() {

    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void updateObjectBounds() {
        // The bounds reach twice the collision size past each edge; a box from x 100 to 150 (width
        // 50) gives left 0 and right 250, five widths in all.
        left = collision.getMinX() - collision.getWidth()*2;
        right = collision.getMaxX() + collision.getWidth()*2;
        top = collision.getMinY() - collision.getHeight()*2;
        bottom = collision.getMaxY() + collision.getHeight()*2;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);

    }

    @Override
    public void onGroundCollision(Collision mostSignificantCollision) {

    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void animationEvent(int eventId, float floatValue, String stringValue) {

    }

    @Override
    public void animationStateComplete(int stateId) {
        // Any completed state ends the wave, since stateId is not checked.
        killBullet();

    }
}
