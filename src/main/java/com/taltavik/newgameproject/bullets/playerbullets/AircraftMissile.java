/*
 * Runs a pooled player missile with two flight modes chosen at spawn. In slow-descent mode it
 * plays the fly animation, is rotated 90 degrees and falls under gravity at half speed. Otherwise
 * it plays launch, and animationStateComplete chains launch to ignite to fly. During launch and
 * ignite it drops under gravity, and once the fly animation is current it moves only horizontally.
 * The first instance loads a CSV into the static config, which supplies damage, speed and gravity.
 * HP comes from the spawn data unless that is zero.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AircraftMissile extends Bullet {
    public boolean deallocating =false;

    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * Set per spawn; chooses between half-speed falling and the launch-ignite-fly sequence in
     * updateBullet.
     */
    public boolean slowDescent;


    public AircraftMissile() {
        super(113, 1);

        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null) impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("playerBullet");
    }

    public static AircraftMissile spawn(BulletData data, boolean slowDescent) {
        AircraftMissile bullet = (AircraftMissile) pool.obtain(AircraftMissile.class);

        // An exhausted pool yields null, so callers of spawn must check the result.
        if (bullet == null) {
            showBulletPoolEmptyMsg("AircraftMissile");
            return null;
        }
        bullet.setupMissile(data, slowDescent);
        PolygonMap.getInstance().allEntities.add(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
        }

    }

    /**
     * Releases the shared config, deallocates every pooled instance and its lists, then nulls both
     * static fields.
     */
    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;

        if (pool != null) {
            Object[] bullets = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bullet = (ArrayList) bullets[i];
                for (int j = 0; j < bullet.count(); j++) {
                    if (bullet.get(j) != null) ((AircraftMissile) bullet.get(j))._deallocateClass();
                }
                bullet.clear();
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
        // Re-entry guard; a nested call made while deallocation is in progress returns at once.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void setupMissile(BulletData data, boolean slowDescent) {
        initialize();
        readBulletData(data);
        owner = data.owner;
        this.slowDescent = slowDescent;
        // Set animation
        animation.skeleton.skeleton.setToSetupPose();
        if (slowDescent) {
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_FLY, false, -1);
            // Only the falling mode is given a fixed rotation here.
            rotation = 90f;
        } else {
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_LAUNCH, false, 1);
        }

        animation.skeleton.skeleton.getRootBone().setScale(data.scaleX, data.scaleY);

        float dataHp = data.hp;
        // A data HP of zero falls back to config. Example: data.hp 0 with config.hp 5 gives 5,
        // while data.hp 3 keeps 3.
        if (dataHp == 0) {
            dataHp = config.hp;
        }

        currentHP = dataHp;
        maxHP = currentHP;

        // Damage, speed, gravity and fall cap always come from config, whatever the spawn data
        // holds.
        damage = config.damage;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        setRemove(false);
        hide = false;

        // Clears records of objects damaged in the previous pooled use.
        damagedObject.clear();
        updateObjectBounds();
        collision.updateBounds();

        collision.setLayerName("playerBullet");
        postInitialize(data);
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The in-air explosion is placed at the impact bone's world position and only while
        // overlapping the remove rectangle. It relies on impactVFXBone, which is set only when the
        // skeleton loaded.
        if (Utility.overlapsRect(this, PolygonMap.bulletRemoveRect)) VFX.createVFX(VFX.IN_AIR_EXPLOSION, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), false, 1, this);
    }

    @Override
    public void updateBullet() {
        if (slowDescent) {
            applyGravity();
            // Falls at half the scaled speed. Example: velocity.y 4 with speed 10 moves 20 per
            // update.
            position.y += velocity.y * movementSpeed / 2;
        } else {
            // The current animation decides the motion, so horizontal flight starts exactly when
            // the animation chain reaches the fly state.
            if (animation.animationId == Constants.BulletState.AIRCRAFT_MISSILE_FLY) {
                position.x += velocity.x * movementSpeed;
            } else {
                applyGravity();
                // Before flying, the drop uses raw velocity.y without movementSpeed scaling.
                position.y += velocity.y;
            }
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }


    @Override
    public void animationStateComplete(int trackIndex) {
        // The completed track index is compared with the bullet state constants. Launch leads to
        // ignite, ignite leads to looping fly, and completion of any other state does nothing.
        if (trackIndex == Constants.BulletState.AIRCRAFT_MISSILE_LAUNCH) {
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_IGNITE, false, 1);
        } else if (trackIndex == Constants.BulletState.AIRCRAFT_MISSILE_IGNITE) {
            animation.play(Constants.BulletState.AIRCRAFT_MISSILE_FLY, false, -1);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String stringName) {

    }
}
