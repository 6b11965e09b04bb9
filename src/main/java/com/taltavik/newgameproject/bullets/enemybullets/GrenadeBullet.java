/*
 * GrenadeBullet is a pooled grenade, fired by enemies or by the player, that falls under capped
 * gravity. It flies on an arc computed to reach a target, on a direct line, or with a velocity
 * derived from a fixed flight time. Its settings come from a CSV that the first constructor loads
 * and every instance shares. spawn resets an instance from BulletData and registers it with the
 * map. onBulletDie spawns an explosion frame whose look depends on who fired and on the impact
 * VFX. onDestroy returns the grenade to the pool, and _deallocateStatic releases the config and
 * all pooled instances.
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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class GrenadeBullet extends Bullet {

    /**
     * Shared by all instances: loaded once by the first constructor, read in initialize, and
     * released by _deallocateStatic.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * Matched against data.angleMode in initialize; any value other than angleModeArc takes the
     * direct path.
     */
    public static int angleModeDirect = 1;
    public static int angleModeArc = 2;

    /**
     * Copied from data.impactVFX and read in onBulletDie to choose the explosion style for enemy
     * grenades.
     */
    public int vfxType;
    public boolean deallocating = false;

    public GrenadeBullet() {
        super(602, 2);
        // Must run before setCommomConfigValues, which would otherwise receive a null config on
        // the first construction.
        loadConfig();

        setCommomConfigValues(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    public static GrenadeBullet spawn(BulletData data) {
        GrenadeBullet bullet = (GrenadeBullet) pool.obtain(GrenadeBullet.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("GrenadeBullet");
            return null;
        }

        bullet.initialize(data);


        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        // Later constructions reuse the already parsed file.
        if (config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletGrenade.csv");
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
                        ((GrenadeBullet) list.get(j))._deallocateClass();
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
        angleModeDirect = 1;
        angleModeArc = 2;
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
        // A bulletState of 0 selects the default grenade animation; any other value is played as
        // given.
        if (data.bulletState == 0) {
            animation.play(Constants.BulletState.GRENADE, false, -1);
        } else {
            animation.play(data.bulletState, false, -1);
        }
        vfxType = data.impactVFX;
        animation.advance();
        // Scaling the root bone makes the drawn skeleton match the object's scale.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());



        float hp = data.hp;
        // Zero in the data means use the config value: data.hp 0 with config.hp 30 gives 30 HP.
        if (hp == 0)
            hp = config.hp;

        maxHP = currentHP= hp;

        movementSpeed = data.speed;
        gravity = data.gravity;
        // This cap is what applyGravity clamps falling speed to.
        maxVelocityY = config.maxDownwardVelocity;

        int angleMode = data.angleMode;

        // The arc mode aims a ballistic path at the target using movementSpeed and gravity;
        // otherwise the velocity points straight at it.
        if (angleMode == angleModeArc)
            velocity = BulletUtils.calculateProjectileVelocity(data.targetX, data.targetY, data.positionX, data.positionY, movementSpeed, gravity);
        else
            velocity  = BulletUtils.calculateDirectVelocity(data.targetX, data.targetY, data.positionX, data.positionY, movementSpeed, gravity);
        // A bomb given a flight time (the bomber plane's) reaches its target in that many seconds.
        if (data.flightTime > 0)
            velocity = new Point((data.targetX - data.positionX) / (data.flightTime * 60), (data.targetY - data.positionY) / (data.flightTime * 60));


        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;

        isDestroyable = config.isDestroyable;

        {
            // Enemy is the default type; player grenades switch to 1, which onBulletDie reads to
            // pick the explosion.
            type = 2;
        }
        if (data.isPlayerBullet) {
            type = 1;
            collision.setLayerName("playerBullet");
        } else {
            // Only enemy grenades use the config's destroyable flag to choose a layer; player
            // grenades always use the player layer.
            if (isDestroyable) {
                collision.setLayerName("enemyBulletDestroyable");
            } else {
                collision.setLayerName("enemyBulletNonDestroyable");
            }
        }

        // postInitialize runs last, after every field above is set.
        postInitialize(data);
    }


    @Override
    public void applyGravity(){
        velocity.y += gravity;
        // Positive y is downward, so this bounds falling speed: with gravity 0.5 and a cap of 10,
        // velocity.y grows 0.5 per update until it holds at 10.
        if (velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
    }


    @Override
    public void updateBullet() {
        // Gravity is applied before moving, so this update's step already uses the new vertical
        // velocity.
        applyGravity();
        position.x += velocity.x;
        position.y += velocity.y;
    }

    @Override
    public void onBulletDie() {
        // Grenades that die outside the remove rectangle vanish with no explosion.
        if (!Utility.overlapsRect(this, PolygonMap.objectRemoveRect))
		    return;

        if (type == 1) {
            // The player blast sits one draw layer above the grenade at 0.6 scale; the enemy
            // GRENADE_2 style instead uses the grenade's own position at 0.8 scale.
            explosionFrame.spawnWithScale(new Point(position.x, position.y, drawOrder + 1), 0.6f, "playerExplosion", damage, VFX.SMALL_BLAST, 1);
        } else {
            if (vfxType == VFX.GRENADE_2) {
                explosionFrame.spawnWithScale(position, 0.8f, "enemyExplosion", damage, VFX.GRENADE_2, 1);
            } else {
                explosionFrame.spawnWithScale(new Point(position.x, position.y, drawOrder + 1), 0.6f, "enemyExplosion", damage, VFX.SMALL_BLAST, 1);
            }
        }

        // The explosion frame is registered with the map so it is updated and collides like any
        // other entity.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), explosionFrame, null);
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
