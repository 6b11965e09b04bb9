/*
 * A player bullet that flies straight toward its target, shrinking a little on every update. It
 * becomes able to hit anything only once it is within one movement step of the target point. The
 * constructor loads a CSV configuration into a static shared by all instances and applies its
 * common values. A static pool recycles instances: onDestroy returns this bullet to it, and
 * _deallocateStatic releases the configuration, every pooled instance and the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PistolBullet extends Bullet {
    /**
     * Loaded on the first construction and shared by every instance until _deallocateStatic
     * releases it.
     */
    public static ConfigrationAttributes config;
    /**
     * Must be assigned before instances are destroyed, since onDestroy calls release on it.
     */
    public static ObjectPool pool;
    public boolean blockDeallocation = false;


    public PistolBullet() {
        super(102, 1);
        loadConfig();
        // Shared values from the configuration are applied before the animation and collision are
        // built.
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        gunType = 1;

    }

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Pistol.csv");
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        // The null check uses this local copy, while the loop below reads the field again.
        ObjectPool objectPool = pool;
        if (objectPool != null) {
            Object[] objArr = objectPool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arr = (ArrayList) objArr[i];
                // Each non-null pooled entry is torn down; the cast assumes the lists hold only
                // this class.
                for (int j = 0; j < arr.count(); j++) if (arr.get(j) != null) ((PistolBullet) arr.get(j))._deallocateClass();
                arr.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
        config = null;
        // The pool registered for this class is deallocated with a null pool argument, and the
        // field is cleared once more afterward.
        deallocatePool(null,PistolBullet.class);
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // This guard stops a re-entrant call during the superclass teardown from running it twice.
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
        // Scale drops by 0.02 on each update, so after ten updates it is 0.2 smaller than at
        // launch.
        setScale(getScaleX() - 0.02f);
        // The skeleton's root bone is resized to match the object scale, so the drawn sprite
        // shrinks as well.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        float distanceSquared = Utility.squaredDistance(position.x, position.y, targetX, targetY);
        // Hits count only within one step of the target. For example, with speed 20 and the target
        // 15 units away, 225 < 400, so the layer becomes playerBullet; at 25 units away it stays
        // on ignoreCollisions.
        if (distanceSquared < movementSpeed * movementSpeed) {
            collision.setLayerName("playerBullet");
        }
        else collision.setLayerName("ignoreCollisions");
    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        // On death the bullet is only marked for removal; onDestroy later returns it to the pool.
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        pool.release(this);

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
