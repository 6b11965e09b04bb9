/*
 * HelicopterBombBullet is a pooled bomb that drops straight down. updateBullet applies capped
 * gravity and moves only along y, so any horizontal velocity has no effect. HP, gravity, the
 * fall-speed cap and destroyability all come from its own CSV config, loaded once by the first
 * constructor. spawn resets an instance from BulletData and registers it with the map, and
 * onDestroy returns it to the pool. On death the bomb hides and, when inside the remove rectangle,
 * spawns a small blast. _deallocateStatic releases the config and every pooled instance.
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

public class HelicopterBombBullet extends Bullet {

    /**
     * Shared parsed settings; the first constructor loads them, and _deallocateStatic releases
     * them and sets them back to null.
     */
    public static ConfigrationAttributes config;
    /**
     * spawn dereferences this without a check, so it must be assigned before any bomb is spawned.
     */
    public static ObjectPool pool;


    public boolean deallocating = false;

    public HelicopterBombBullet() {
        super(603, 2);
        // Loaded before setCommomConfigValues so that call never sees a null config.
        loadConfig();

        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        collision = new CollisionAABB(this, 0, 0);
    }

    public static HelicopterBombBullet spawn(BulletData data) {
        HelicopterBombBullet bullet = (HelicopterBombBullet) pool.obtain(HelicopterBombBullet.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("HelicopterBombBullet");
            return null;
        }

        bullet.initialize(data);


        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        if (config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {

            Object[] array = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.count(); j++) {
                    if (list.get(j) != null) {
                        ((HelicopterBombBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();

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
        if (deallocating)
            return;

        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        animation.skeleton.skeleton.setToSetupPose();
        // The animation comes straight from data.bulletState, with no fallback for 0 as the
        // grenade has.
        animation.play(data.bulletState, false, -1);

        animation.advance();
        // Both root bone axes follow the object's scale so the drawn bomb matches its size.
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());

        // HP always comes from the config, so any hp in the BulletData is not used here.
        maxHP = currentHP = config.hp;

        // Unlike the grenade, gravity is fixed by the config and not taken from the spawn data.
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;


        setRemove(false);
        damagedObject.clear();
        // Bounds are refreshed after the reset so the bomb's first collision checks use its
        // current position.
        updateObjectBounds();
        hide = false;

        isDestroyable = config.isDestroyable;

        {
            // Enemy type by default; player-fired bombs become type 1 on the player layer.
            type = 2;
        }
        if (data.isPlayerBullet) {
            type = 1;
            collision.setLayerName("playerBullet");
        } else {
            if (isDestroyable) {
                // The config's destroyable flag decides whether player shots can hit an enemy
                // bomb.
                collision.setLayerName("enemyBulletDestroyable");
            } else {
                collision.setLayerName("enemyBulletNonDestroyable");
            }
        }

        postInitialize(data);
    }


    @Override
    public void applyGravity(){
        velocity.y += gravity;
        // Positive y is downward, so the cap limits falling speed: gravity 1 and a cap of 12 reach
        // 12 after twelve updates from rest.
        if (velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
    }


    @Override
    public void updateBullet() {
        applyGravity();

        // Only y changes, so the bomb falls vertically wherever it was spawned.
        position.y += velocity.y;
    }

    @Override
    public void onBulletDie() {
        // Hiding comes before the bounds check, so a bomb that dies off-screen still disappears,
        // just without a blast.
        hide = true;

        if (!Utility.overlapsRect(this, PolygonMap.objectRemoveRect))
		    return;
        // The blast is placed at the bomb's position at 0.7 scale and carries the bomb's damage.
        explosionFrame.spawnWithScale(position, 0.7f, "enemyExplosion", damage, VFX.SMALL_BLAST, 1);

    }

    @Override
    public void onDestroy() {
        pool.release(this);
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

    }
}
