/*
 * Pooled bullet that circles a moving centre point instead of flying straight. initialize places
 * the centre radius units ahead of the owner in its facing direction and starts the angle at 0. It
 * also picks hp, destroyability and the collision layer, and the data can mark the bullet as a
 * player bullet. Each updateBullet puts the bullet on the circle around the centre, then moves the
 * centre by velocity.x and turns the angle by 5 degrees, so one full loop takes 72 updates. The
 * collision shape follows the spine skeleton and is built once in the constructor, and onDestroy
 * returns the instance to the static pool.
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
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RoundingBullet extends Bullet {

    public static ObjectPool bulletPool;
    public static ConfigrationAttributes config;
    /**
     * Orbit centre; rebuilt on each spawn and disposed in _deallocateClass. Only its x coordinate
     * moves.
     */
    public Point center;
    /**
     * Orbit radius in world units, which is also the centre's offset from the spawn point.
     */
    public int radius = 50;


    public RoundingBullet() {
        super(604, 2);
        loadConfig();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        isAdditiveAnim = true;
        // Built from the skeleton once and kept across pool reuse; only its layer changes per
        // spawn.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static RoundingBullet spawn(BulletData data) {
        RoundingBullet bullet = (RoundingBullet) bulletPool.obtain(RoundingBullet.class);
        // Returns null when the pool has no free instance.
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("RoundingBullet");
            return null;
        }
        bullet.initialize(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRounding.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (bulletPool != null) {
            Object[] bullets = bulletPool.pools.values();
            // Every pooled bullet is deallocated and its list cleared before the pools are
            // released.
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList<RoundingBullet> bullets1 = (ArrayList<RoundingBullet>) bullets[i];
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
        // Disposes the centre point before the base teardown; the deallocating flag stops
        // re-entry.
        if (center != null) {
            center.dispose();
        }
        center = null;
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
        this.owner = data.owner;
        animation.skeleton.skeleton.setToSetupPose();
        // Always plays the same energy-ball state, whatever data.bulletState holds.
        animation.play(AdditiveVFX.ENERGY_BALL_13, false, -1);
        animation.advance();
        // owner and its gameObject must be set. Example: spawn x 100, radius 50 and facing 1 put
        // the centre at 150, so angle 0 places the bullet at 200 on the first update; facing -1
        // puts the centre at 50 and the bullet at 100.
        center = new Point(data.positionX + (radius * owner.gameObject.facingDirection), data.positionY);
        angle = 0;
        this.currentHP = data.hp;
        // An hp of 0 in the data counts as unset and falls back to the config's hp.
        if (this.currentHP == 0) {
            this.currentHP = config.hp;
        }
        this.maxHP = this.currentHP;
        this.movementSpeed = config.speed;
        // Only velocity.x is used afterwards, as the centre's horizontal drift per update.
        velocity.x = velocity.x * movementSpeed;
        velocity.y = velocity.y * movementSpeed;
        setRemove(false);
        hide = false;
        damagedObject.clear();
        updateObjectBounds();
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
        // Type 2 marks an enemy bullet; it is switched to 1 below when the data marks a player
        // bullet.
        type = 2;
        // A player bullet goes on the playerBullet layer whatever isDestroyable says.
        if (data.isPlayerBullet) {
            collision.setLayerName("playerBullet");
            type = 1;
        } else if (isDestroyable) {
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
        // circle around the center while the center drifts horizontally
        position.x = (float) (center.x + Math.cos(Utility.toRadians(angle)) * radius);
        position.y = (float) (center.y + Math.sin(Utility.toRadians(angle)) * radius);
        // The centre moves only after the position has been set, so each drawn position uses the
        // centre from before this update's drift.
        center.x += velocity.x;
        angle += 5;
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    public boolean deallocating = false;
}
