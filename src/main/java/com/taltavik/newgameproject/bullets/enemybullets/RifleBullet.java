/*
 * Pooled enemy bullet that flies in a straight line and can render with either of two prebuilt
 * skeletons. The constructor builds an additive and a normal animation and caches each one's blood
 * bone. On each spawn, initialize picks one of them from data.isAdditive, sets the impact bone and
 * animation state, takes hp and speed from the shared config, and resolves destroyability.
 * updateBullet adds velocity to position each frame. onBulletDie drops the collision object, so
 * initialize builds a new one on every reuse, and onDestroy returns the bullet to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RifleBullet extends Bullet {

    /**
     * Kept separately because animation is swapped between this and additiveAnimation on each
     * spawn.
     */
    public Animation normalAnimation;
    /**
     * Blood bones are cached per skeleton so initialize can switch impactVFXBone without searching
     * the skeleton again.
     */
    public Bone normalBloodBone;
    public Bone additiveBloodBone;
    public boolean deallocating = false;

    public static ConfigrationAttributes config;
    public static ObjectPool bulletPool;


    public RifleBullet() {
        super(604, 2);
        loadConfig();
        setCommomConfigValues(config);

        // Both skeletons are created up front, so choosing a style at spawn time needs no
        // allocation.
        Animation placeHolderAnim = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        additiveAnimation = placeHolderAnim;
        placeHolderAnim = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        animation = normalAnimation = placeHolderAnim;

        if (additiveAnimation.skeleton != null) {
            additiveBloodBone = additiveAnimation.skeleton.skeleton.findBone("bloodBone");
        }

        if (normalAnimation.skeleton != null) {
            normalBloodBone = normalAnimation.skeleton.skeleton.findBone("bloodBone");
        }
    }

    public static RifleBullet spawn(BulletData data) {
        RifleBullet bullet = (RifleBullet) bulletPool.obtain(RifleBullet.class);
        // Null when the pool is exhausted, and the caller then receives null.
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("RifleBullet");
            return null;
        }
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }


    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRifle.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        // Each pooled bullet is deallocated and its list cleared before the pools are released.
        if (bulletPool != null) {
            Object[] bullets = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList<RifleBullet> bullets1 = (ArrayList<RifleBullet>) bullets[i];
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
        config = null;
        bulletPool = null;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // Releases the normal skeleton animation; the deallocating flag stops re-entry if the base
        // teardown calls back here.
        if (normalAnimation != null) {
            normalAnimation.release();
        }
        normalAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onObstacleCollision(GameObject obs) {

    }

    @Override
    public void onGroundCollision(Collision other) {

    }

    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void onCollisionBullet(GameObject bullet) {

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

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        // Chooses the skeleton for this spawn; impactVFXBone follows it, so impact effects use the
        // bone of the skeleton that is actually drawn.
        if (data.isAdditive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
            if (animation.skeleton != null) {
                impactVFXBone = additiveBloodBone;
            }
        } else {
            animation = normalAnimation;
            isAdditiveAnim = false;
            if (animation.skeleton != null) {
                impactVFXBone = normalBloodBone;
            }
        }

        owner = data.owner;
        animation.skeleton.skeleton.setToSetupPose();
        // A bulletState of 0 means no state was given, so the default rifle state plays.
        if (data.bulletState == 0)
            animation.play(Constants.BulletState.RIFLE_BULLET, false, -1);
        else
            animation.play(data.bulletState, false, -1);

        // A zero impactVFX keeps whatever value bulletImpactVFX already holds.
        if (data.impactVFX != 0) {
            bulletImpactVFX = data.impactVFX;
        }

        animation.skeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
        animation.advance();
        this.maxHP = this.currentHP = config.hp;
        this.movementSpeed = config.speed;
        // Scales the direction into per-frame displacement; for example, a direction of (0, 1)
        // with a config speed of 8 gives (0, 8), which updateBullet adds to position each frame.
        velocity.x = velocity.x * movementSpeed;
        velocity.y = velocity.y * movementSpeed;
        setRemove(false);
        hide = false;
        damagedObject.clear();
        updateObjectBounds();
        // Rebuilt on every reuse because onBulletDie sets collision to null.
        collision = new CollisionAABB(this, 0, 0);
        // destroyableMode 0 defers to the config, 1 forces destroyable, and any other value forces
        // non-destroyable.
        switch (data.destroyableMode) {
            case 0:
                isDestroyable = config.isDestroyable;
                break;
            case 1:
                isDestroyable = true;
                break;
            default:
                isDestroyable = false;
                break;
        }
        if (isDestroyable) {
            collision.setLayerName("enemyBulletDestroyable");
        } else {
            collision.setLayerName("enemyBulletNonDestroyable");
        }
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.drawAt(ps, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        position.x += velocity.x;
        position.y += velocity.y;
    }

    @Override
    public void onBulletDie() {
        // Dropped so the dead bullet holds no collision shape; initialize creates a fresh one on
        // the next spawn.
        collision = null;
        hide = true;
    }
}
