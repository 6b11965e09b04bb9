/*
 * Pooled projectile that flies straight for a short stretch and then steers toward a target,
 * acting as an enemy or a player bullet depending on its BulletData. spawn obtains an instance,
 * and initialize(BulletData) resets it, picks the base or additive animation, fills speeds, HP and
 * timers from the data with config fallbacks, and builds a fresh collision. Each updateBullet runs
 * updateHoming, while delayedUpdate keeps the target current: enemy bullets chase
 * ViewGameplay.player, and player bullets look for the nearest target once theirs dies. onDestroy
 * returns the instance to the pool, and _deallocateClass disposes its timers and data.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ChaserBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Steering step passed to each BulletUtils steer call; set from config.angularVelocity on
     * every initialize.
     */
    public float turnRate;
    public Timer lifeTimer;
    public Entity target;
    public boolean deallocating = false;
    /**
     * Grows by 16 per update and is compared with bulletData.maxDistance to end the
     * straight-flight phase.
     */
    public int timeElapsed;
    public Timer homingTimer;
    /**
     * Random point in view, chosen when the homing timer fires; the bullet steers toward it until
     * returnTimer finishes.
     */
    public Point lockedPosition;
    public Timer returnTimer;
    public Animation baseAnimation;
    public Timer expiryTimer;
    /**
     * Speed used once homing starts; initialize overwrites it with the launch speed or
     * config.speed.
     */
    public float fallbackSpeed = 2.0f;
    /**
     * Default for bulletData.maxDistance when the data gives none.
     */
    public int maxDistance = 300;
    /**
     * Default for bulletData.speed when the data gives zero.
     */
    public int initialSpeed = 10;
    /**
     * UIDs excluded from the nearest-target search; it holds only the target that just died.
     */
    public ArrayList targetList = new ArrayList();

    public ChaserBullet() {
        super(601, 2);
        loadConfig();
        setCommomConfigValues(config);

        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        animation = baseAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);

        targetable = true;
        targetList = new ArrayList();
    }

    public static ChaserBullet spawn(BulletData bulletData) {
        ChaserBullet bullet = (ChaserBullet) pool.obtain(ChaserBullet.class);

        if (bullet == null) {
            showBulletPoolEmptyMsg("ChaserBullet");
            return null;
        }

        bullet.initialize(bulletData);

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);

        return bullet;
    }

    public static void loadConfig() {
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
    }

    @Override
    public void checkForTerrain() {
        // Bullets whose owner has ID 346 skip the base terrain check, and checkForRemove below
        // skips the removal check the same way.
        if (bulletData.owner.ID != 346) super.checkForTerrain();
    }

    @Override
    public void checkForRemove() {
        if (bulletData.owner.ID != 346) super.checkForRemove();
    }

    private void updateHoming() {
        timeElapsed += 16;
        // With the default maxDistance of 300, updates 1 to 18 (timeElapsed 16 to 288) fly
        // straight and update 19 (304) starts homing.
        if (timeElapsed < bulletData.maxDistance) {
            // initial straight flight before homing starts
            movementSpeed = bulletData.speed;
            // x takes -cos and y takes +sin, so at rotation 0 the bullet moves left by
            // movementSpeed each update.
            position.x += (-movementSpeed * Utility.cosDeg(rotation));
            position.y += (movementSpeed * Utility.sinDeg(rotation));
        } else {
            movementSpeed = fallbackSpeed;

            // A dead target stops steering: velocity becomes the unit vector of the current
            // rotation and the bullet keeps flying that way, and the early return also skips the
            // expiry check.
            if (target.currentHP <= 0) {
                velocity.x = -Utility.cosDeg(rotation);
                velocity.y = Utility.sinDeg(rotation);

                BulletUtils.moveInDirection(this);
                return;
            } else if (homingTimer != null && homingTimer.isRunning()) {
                // When the homing delay ends, the bullet stops chasing, picks a random point in
                // view and starts returnTimer; this is the only place returnTimer is started.
                if (homingTimer.update()) {
                    lockedPosition = Utility.randomPointInView();
                    homingTimer.stop();
                    returnTimer.play();
                }
                BulletUtils.steerTowards(this, target, turnRate);
            } else if (returnTimer.isRunning()) {
                // Once returnTimer finishes the bullet is killed, though it still steers on this
                // update.
                if (returnTimer.update()) {
                    returnTimer.stop();
                    killBullet();
                }
                BulletUtils.steerTowardsPoint(this, lockedPosition, turnRate);
            } else {
                BulletUtils.steerTowards(this, target, turnRate);
            }

            // expiryTimer is created only when config.bulletLifeTimer is non-zero.
            if (expiryTimer != null) {
                if (expiryTimer.update()) {
                    killBullet();
                }
            }
        }
    }

    @Override
    public void delayedUpdate() {
        if (bulletData.isPlayerBullet) {
            // A dead target is replaced by the nearest target within 2000 of the bullet, with the
            // dead one's UID excluded, or by InvalidEntity if none is found.
            if (target.currentHP <= 0) {
                targetList.clear();
                targetList.add(target.UID);

                target = PolygonMap.getInstance().findNearestTarget(position, 2000, targetList);

                if (target == null) {
                    target = InvalidEntity.getInstance();
                }
            }
        } else {
            // Enemy bullets point back at the player every time delayedUpdate runs.
            target = ViewGameplay.player;
        }
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;

        if (pool != null) {
            Object list[] = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList<ChaserBullet> temp = (ArrayList<ChaserBullet>) list[i];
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

        // Each resource this bullet owns is released before the superclass runs its own
        // deallocation.
        if (baseAnimation != null) baseAnimation.release();
        baseAnimation = null;

        if (lifeTimer != null) {
            lifeTimer.dispose();
        }
        lifeTimer = null;

        if (bulletData != null) bulletData.deallocate();
        bulletData = null;

        // This drops the reference only; the target entity is owned elsewhere.
        target = null;

        if (homingTimer != null) {
            homingTimer.dispose();
        }
        homingTimer = null;

        if (targetList != null) targetList.clear();
        targetList = null;

        if (lockedPosition != null) lockedPosition.dispose();
        lockedPosition = null;

        if (returnTimer != null) returnTimer.dispose();
        returnTimer = null;

        if (expiryTimer != null) expiryTimer.dispose();
        expiryTimer = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackID, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int currentState) {

    }

    public void initialize(BulletData bulletData) {
        initialize();
        readBulletData(bulletData);

        timeElapsed = 0;
        this.bulletData = bulletData;
        owner = bulletData.owner;

        // Additive data swaps in additiveAnimation; baseAnimation stays stored, so a later
        // non-additive launch can switch back.
        if (bulletData.isAdditive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = baseAnimation;
            isAdditiveAnim = false;
        }
        animation.skeleton.skeleton.setToSetupPose();
        // A non-zero bulletState wins; otherwise the owner's enemy decides, giving the big or
        // normal human bullet to human owners and the default bullet to all others.
        if (bulletData.bulletState != 0) {
            animation.play(bulletData.bulletState, false, -1);
        } else {
            if (owner.enemy.isHuman) {
                if (owner.enemy.sizeType == 1) {
                    animation.play(Constants.BulletState.BIG_HUMAN_BULLET, false, -1);
                } else {
                    animation.play(Constants.BulletState.HUMAN_BULLET, false, -1);
                }
            } else {
                animation.play(Constants.BulletState.DEFAULT_BULLET, false, -1);
            }
        }
        bulletImpactVFX = bulletData.impactVFX;
        animation.advance();
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        // Data values win over config when set: hp 0 falls back to config.hp, and a launchSpeed of
        // 0 or less falls back to config.speed for both movementSpeed and fallbackSpeed.
        currentHP = maxHP = bulletData.hp != 0 ? bulletData.hp : config.hp;

        movementSpeed = fallbackSpeed = bulletData.launchSpeed > 0 ? bulletData.launchSpeed : config.speed;
        turnRate = config.angularVelocity;

        if (config.bulletLifeTimer != 0) {
            expiryTimer = new Timer(config.bulletLifeTimer);
            expiryTimer.play();
        }

        // Written back into bulletData so updateHoming reads the defaults: speed 0 becomes 10 and
        // maxDistance 0 becomes 300.
        this.bulletData.speed = bulletData.speed != 0 ? bulletData.speed : initialSpeed;
        this.bulletData.maxDistance = bulletData.maxDistance > 0 ? bulletData.maxDistance : maxDistance;

        // Without a homing delay homingTimer is null, so updateHoming never takes the homing-timer
        // branch.
        if (bulletData.homingDelay > 0) {
            homingTimer = new Timer(bulletData.homingDelay);
            homingTimer.play();
        } else {
            homingTimer = null;
        }

        lifeTimer = bulletData.lifeTime > 0 ? new Timer(bulletData.lifeTime) : new Timer(config.initialMoveStraightTime);
        lifeTimer.play();

        returnTimer = new Timer(PlatformService.randomIntRange(1, 12));
        setRemove(false);
        hide = false;
        damagedObject.clear();
        updateObjectBounds();

        // A new collision is built on every initialize because onBulletDie sets collision to null.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        if (bulletData.isPlayerBullet) {
            targetList.clear();
            // Player bullets start with InvalidEntity as a placeholder; delayedUpdate looks for a
            // real target whenever the current one's HP is 0 or less.
            target = InvalidEntity.getInstance();

            type = 1;
            collision.setLayerName("playerBullet");
        } else {
            type = 2;
            target = ViewGameplay.player;
            isDestroyable = config.isDestroyable;

            if (isDestroyable) {
                collision.setLayerName("enemyBulletDestroyable");
            } else {
                collision.setLayerName("enemyBulletNonDestroyable");
            }
        }


        postInitialize(bulletData);
    }

    @Override
    public void onBulletDie() {
        collision = null;

        hide = true;
        if (bulletImpactVFX == 0 && Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
        }
    }

    @Override
    public void onCollisionBullet(GameObject e) {
        // Kills the bullet on contact while the player is immune or invulnerable but canBeHurt
        // still returns true.
        if ((ViewGameplay.player.isImmune || ViewGameplay.player.invulnerable) && ViewGameplay.player.canBeHurt()) {
            killBullet();
        }
    }

    @Override
    public boolean onCollision(GameObject e) {

        // A hit on an object with ID 100 is dropped while the player is immune, invulnerable or
        // cannot be hurt, returning before damage and before onCollisionBullet; any other hit
        // damages the object first.
        if (!avoidCollison) {
            if (e.ID == 100) {
                if (ViewGameplay.player.isImmune || ViewGameplay.player.invulnerable || !ViewGameplay.player.canBeHurt()) {
                    return false;
                }
            }

            damageObject(e);
            onCollisionFirstHit(e);
        }

        onCollisionBullet(e);
        // Always returns false, whether or not damage was dealt.
        return false;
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
    public void onVFXComplete(VFX vfx, int id) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cPoint) {
        SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point MPointELRP) {
        Bitmap.drawStringBetween(polyBatch, currentHP + "", position, MPointELRP);
        drawString(polyBatch, "Target : " + target, 40, MPointELRP);
    }

    @Override
    public void updateBullet() {
        updateHoming();
    }
}
