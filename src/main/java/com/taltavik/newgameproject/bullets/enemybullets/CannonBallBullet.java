/*
 * Pooled enemy projectile that rolls along the ground using shared gravity, ground-snap and
 * side-collision helpers, and is killed once it can no longer move forward. Its config is loaded
 * once and shared by all instances, and its collision is built from its Spine skeleton. onDestroy
 * returns an instance to the static pool, and _deallocateStatic releases the config and
 * deallocates every pooled instance.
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
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class CannonBallBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Set only while super._deallocateClass runs, so a nested call returns immediately.
     */
    public boolean deallocating = false;

    public CannonBallBullet() {
        super(606, 2);
        loadConfig();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void loadConfig() {
        // Loaded once; later constructor calls reuse the same config until _deallocateStatic or
        // _initStatic clears it.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;

        // Every non-null instance in each pool bucket is deallocated before the bucket is cleared
        // and the pool storage released.
        if (pool != null) {
            Object list[] = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<CannonBallBullet> temp = (ArrayList<CannonBallBullet>) list[i];
                for (int j = 0; j < temp.count(); j++) {
                    {
                        if (temp.get(j) != null) temp.get(j)._deallocateClass();
                    }
                }
                temp.clear();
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
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackID, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int currentState) {
    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The small blast is used only when no impact VFX is set (bulletImpactVFX is 0) and the
        // ball overlaps PolygonMap.objectRemoveRect.
        if (bulletImpactVFX == 0 && Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
        }
    }

    @Override
    public void onCollisionBullet(GameObject e) {

    }

    @Override
    public void onCollisionFirstHit(GameObject e) {
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void onGroundCollision(Collision collidingGroundTile) {
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cPoint) {
        SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cPoint);
    }

    @Override
    public void updateBullet() {
        // The three helpers run in this order on every update, before the canMoveForward check
        // decides whether the ball moves or is killed.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.snapToGround(this);
        GameObjectUtils.updateSideCollision(this);

        if (canMoveForward) {
            // velocity.x scales movementSpeed: speed 4 with velocity.x -1 moves 4 units left and
            // leaves flipX false, while any positive velocity.x flips the skeleton.
            position.x += movementSpeed * velocity.x;
            animation.skeleton.skeleton.setFlipX((velocity.x > 0));
        } else {
            killBullet();
        }
    }


}
