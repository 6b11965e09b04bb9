/*
 * Spawns a pooled straight-flying bullet whose animation, impact effect, hit points, speed and
 * destroyability come from BulletData, with zero fields falling back to the default animation or
 * the CSV config. create obtains an instance from the static pool, initialize resets it, and it is
 * then registered in the entity and collision lists; onDestroy hands it back to the pool. The same
 * class also serves player shots, since isPlayerBullet switches its collision layer and type.
 * updateBullet adds velocity to position once per update.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class LaserBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Releases the config, deallocates every non-null bullet in each pool list, clears the lists,
     * frees the pool and leaves both statics null.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            Object[] pools = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) pools[i];
                for (int j = 0; j < arrayList.count(); j++) {
                    if (arrayList.get(j) != null) {
                        ((LaserBullet) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.deallocatePools();
        }

        pool = null;
    }

    /**
     * Resets the static references without releasing what they held.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public LaserBullet() {
        super(605, 2);

        ensureConfigLoaded();
        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets, true);

        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * A null result means the pool is empty; initialize runs before the bullet is registered in
     * the lists.
     */
    public static LaserBullet create(BulletData data) {
        LaserBullet bullet = (LaserBullet) pool.obtain(LaserBullet.class);

        if (bullet == null) {
            showBulletPoolEmptyMsg("LaserBullet");
            return null;
        }

        bullet.initialize(data);

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);

        return bullet;
    }

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
    }

    public void onGroundCollision(Collision collision) {
    }

    public void onObstacleCollision(GameObject obstacle) {
    }

    /**
     * Only hides the bullet; no death effect is spawned here.
     */
    public void onBulletDie() {
        hide = true;
    }

    public void onCollisionFirstHit(GameObject other) {
    }

    public void onCollisionBullet(GameObject hittingObject) {
    }

    public void updateBullet() {
        position.x += velocity.x;
        position.y += velocity.y;
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
    }

    public void animationEvent(int i, float f, String str) {
    }

    public void animationStateComplete(int i) {
    }

    /**
     * Re-entry guard: a nested call during super._deallocateClass returns at once.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        animation.skeleton.skeleton.setToSetupPose();

        // A bulletState of 0 selects the default laser animation; any other value is played as
        // given, looping.
        if (data.bulletState == 0) {
            animation.play(Constants.BulletState.LASER_BULLET, true, -1);
        } else {
            animation.play(data.bulletState, true, -1);
        }

        // An impactVFX of 0 keeps whatever bulletImpactVFX already held.
        if (data.impactVFX != 0) {
            bulletImpactVFX = data.impactVFX;
        }

        animation.advance();

        // Shifts the bullet down by half the animation height; this runs after advance() so the
        // height belongs to the animation just started.
        position.y += animation.getHeight() / 2;

        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        // Zero hp or speed in the data falls back to the config value.
        maxHP = currentHP = (data.hp != 0 ? data.hp : config.hp);
        movementSpeed = data.speed != 0 ? data.speed : config.speed;
        // Both velocity components are multiplied by the speed; e.g. (1, 0) with speed 12 becomes
        // (12, 0).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        setRemove(false);
        hide = false;
        damagedObject.clear();
        updateObjectBounds();

        // destroyableMode 0 takes the config flag, 1 makes the bullet destroyable and any other
        // value makes it non-destroyable; e.g. 2 gives false.
        isDestroyable = data.destroyableMode != 0 ? (data.destroyableMode == 1) : config.isDestroyable;
        type = 2;
        // A player bullet gets type 1 and the playerBullet layer whatever isDestroyable is; enemy
        // bullets keep type 2 and get their layer from destroyability.
        if (data.isPlayerBullet) {
            collision.setLayerName("playerBullet");
            type = 1;
        } else if (isDestroyable)
            collision.setLayerName("enemyBulletDestroyable");
        else {
            collision.setLayerName("enemyBulletNonDestroyable");
        }
        // Runs last, after every field and the collision layer are set.
        postInitialize(data);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
