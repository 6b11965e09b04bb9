/*
 * Spawns a pooled enemy bullet that flies in a straight line, taking its animation and impact
 * effect from BulletData, its hit points from the CSV config and its speed from the data unless
 * that is zero. create obtains an instance from the static pool, initialize resets it, and it is
 * then added to the entity and collision lists; onDestroy returns it to the pool. When it dies
 * without an impact effect it may spawn a small blast instead.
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
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunBullet extends Bullet {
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
                        ((MachineGunBullet) arrayList.get(j))._deallocateClass();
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

    public MachineGunBullet() {
        super(600, 2);
        // The config has to be loaded before setCommomConfigValues reads it.
        ensureConfigLoaded();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            this.impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * A null result means the pool is empty; the bullet is initialized before it is registered.
     */
    public static MachineGunBullet create(BulletData data) {
        MachineGunBullet bullet = (MachineGunBullet) pool.obtain(MachineGunBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("MachineGunBullet");
            return null;
        }
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void ensureConfigLoaded() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    public void onGroundCollision(Collision collision) {
    }

    public void onObstacleCollision(GameObject obstacle) {
    }

    /**
     * Hidden in every case, whether or not a blast is spawned.
     */
    public void onBulletDie() {
        hide = true;
        if(bulletImpactVFX == 0) { //If no impact vfx set, play small blast if overlapping the object remove rect
            if (Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
                VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
            }
        }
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
        // bulletState is played as given, looping, with no default for 0.
        animation.play(data.bulletState, true, -1);
        // Copied even when 0, which clears an effect left from a previous use and lets onBulletDie
        // fall back to the small blast.
        this.bulletImpactVFX = data.impactVFX;
        animation.advance();

        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // Hit points always come from the config; speed comes from the data unless it is 0.
        maxHP = currentHP = config.hp;
        movementSpeed = data.speed != 0 ? data.speed : config.speed;

        // Both velocity components are multiplied by the speed; e.g. (-1, 0.5) with speed 10
        // becomes (-10, 5).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        // destroyableMode 0 takes the config flag, 1 makes the bullet destroyable and any other
        // value makes it non-destroyable.
        if (data.destroyableMode != 0) isDestroyable = data.destroyableMode == 1;
        else isDestroyable = config.isDestroyable;

        if (isDestroyable) collision.setLayerName("enemyBulletDestroyable");
        else collision.setLayerName("enemyBulletNonDestroyable");

        // Bounds and per-use state are reset before postInitialize runs last.
        updateObjectBounds();
        damagedObject.clear();
        hide = false;
        setRemove(false);
        postInitialize(data);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
