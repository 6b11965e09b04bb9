/*
 * Runs a pooled bullet that either flies straight or, when spawned with a target point, orbits
 * that point on a widening radius and is later launched outward. spawn takes an instance from the
 * shared static pool, initialize resets its per-use state from BulletData, and the per-frame hooks
 * updateBullet, checkForTerrain and checkForRemove then drive it. While orbiting, the radius grows
 * until it reaches the configured limit, and for player bullets the centre tracks the player's
 * hammer bone. A call to aimAtTarget ends the orbit and sets a unit velocity toward the player or
 * toward an enemy, and onDestroy returns the instance to the pool for reuse.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HammerBullet extends Bullet {
    /**
     * Centre of the orbit. It is assigned from data.targetPoint rather than built anew, so the
     * per-frame writes in updateBullet for player bullets go to that same Point object.
     */
    public Point targetPoint;
    public boolean isPlayerBullet;
    /**
     * Orbit radius limit, copied from config.radius on each initialize and halved in updateBullet
     * for GUI entities.
     */
    public float maxDistance;
    public Animation mainAnimation;
    /**
     * Enemy picked by aimAtTarget for player bullets; while it is null after launch, updateBullet
     * sends a player bullet along its current angle.
     */
    public GameObject target;
    public boolean hasTargetPoint;
    /**
     * Angular step passed to BulletUtils.orbitAround, taken from config.angularVelocity.
     */
    public float curveFactor;
    /**
     * One-way switch from orbiting to straight flight; only aimAtTarget sets it and initialize
     * clears it.
     */
    public boolean reachedTarget;
    public static ArrayList activeBullets = new ArrayList();
    /**
     * Current orbit radius; starts at 0 on each use, grows by 12 per update and is clamped to
     * maxDistance.
     */
    public float travelled = 0;
    public static final int electroBallId = PlatformService.hashString("enemyElectroBall");

    /**
     * Builds both skeletons once per pooled instance, and initialize later picks which one
     * animation refers to. loadConfig must come before setCommomConfigValues because config is
     * passed to it.
     */
    public HammerBullet() {
        super(101, 1);
        loadConfig();
        setCommomConfigValues(config);
        gunType = 4;
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        mainAnimation = animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
    }

    //Creates a Hammer bullet
    public static HammerBullet spawn(BulletData data) {
        // Returns null after showing a message when the pool has no free instance, so callers must
        // check the result. The bullet joins both map lists only after initialize has reset it.
        HammerBullet b = (HammerBullet) pool.obtain(HammerBullet.class);
        if (b == null) {
            showBulletPoolEmptyMsg("HammerBullet");
            return null;
        }
        b.initialize(data);
        PolygonMap.getInstance().allEntities.add(b);
        PolygonMap.getInstance().gameObjects.add(b);
        return b;
    }

    /**
     * Returns the x part of the unit vector from position to (x, y); from (0,0) to (3,4) the
     * length is 5 and the result is 0.6. The point must differ from position, since the length is
     * the divisor.
     */
    private float getDirectionX(int x, int y) {
        return (float) ((x - position.x) / Math.sqrt((x - position.x) * (x - position.x) + (y - position.y) * (y - position.y)));
    }

    /**
     * Same as getDirectionX for the y part; the (3,4) example gives 0.8.
     */
    private float getDirectionY(int x, int y) {
        return (float) ((y - position.y) / Math.sqrt((x - position.x) * (x - position.x) + (y - position.y) * (y - position.y)));
    }

    /**
     * config is static, so it is loaded once and shared by every instance until _deallocateStatic
     * releases it.
     */
    private void loadConfig() {
        if(config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
    }

    /**
     * Tears down all static state: releases config, deallocates every pooled instance in each pool
     * list before clearing that list, then drops the pool and activeBullets. After this, spawn
     * cannot work until pool is assigned again.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;

        if (pool != null) {
            Object[] objects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList items = (ArrayList) objects[i];
                for (int j = 0; j < items.count(); j++) {
                    if(items.get(j) != null){
                        ((HammerBullet) items.get(j))._deallocateClass();
                    }
                }
                items.clear();
            }
            pool.deallocatePools();
        }
        pool = null;

        if (activeBullets != null) {
            activeBullets.clear();
        }
        activeBullets = null;
    }

    /**
     * Restores the starting static state; config loads lazily on the next loadConfig.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
        activeBullets = new ArrayList();
    }

    /**
     * Only the first call per use has any effect. Enemy bullets head for the player at speed 8.
     * Player bullets take an index from a NumberPool built over 0..count-1 and head for that
     * enemy, or for its targetBoneChaserBullet bone when it has one, at config.speed plus 25. With
     * no enemies the speed becomes 15 and velocity is left alone, so updateBullet then points it
     * along the angle.
     */
    public void aimAtTarget() {
        if (reachedTarget) return;
        reachedTarget = true;

        if (!isPlayerBullet) { //player target
            Entity player = ViewGameplay.player;
            // Target coordinates are truncated to int before the direction is computed.
            velocity.x = getDirectionX((int) player.position.x, (int) player.position.y);
            velocity.y = getDirectionY((int) player.position.x, (int) player.position.y);
            this.movementSpeed= 8;
        } else {  //enemy target
            ArrayList enemies = PolygonMap.getInstance().enemies;
            Integer[] iArray = new Integer[enemies.count()];
            for (int i = 0; i < enemies.count(); i++) {
                iArray[i] = i;
            }
            NumberPool<Integer> enemyIndex;
            enemyIndex = new NumberPool<Integer>(iArray);

            if (iArray.length > 0) {
                int index = enemyIndex.acquire();
                target = (GameObject) enemies.get(index);
            } else {
                target = null;
                this.movementSpeed= 15f;
            }

            if (target != null) {
                if (target.targetBoneChaserBullet == null) {
                    this.movementSpeed= config.speed+25;
                    velocity.x = getDirectionX((int) target.position.x, (int) target.position.y);
                    velocity.y = getDirectionY((int) target.position.x, (int) target.position.y);
                } else {
                    this.movementSpeed= config.speed+25;
                    int x = (int) target.targetBoneChaserBullet.getWorldX();
                    int y = (int) target.targetBoneChaserBullet.getWorldY();
                    velocity.x = getDirectionX(x, y);
                    velocity.y = getDirectionY(x, y);
                }
            }
        }
    }

    /**
     * Re-entry guard: a nested _deallocateClass call on this instance while teardown is running
     * returns at once.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        if (targetPoint != null)
            targetPoint.dispose();
        targetPoint = null;
        if (target != null)
            target._deallocateClass();
        target = null;
        if (mainAnimation != null)
            mainAnimation.release();
        mainAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {
    }

    @Override
    public void animationStateComplete(int trackIface) {

    }

    @Override
    public void checkForRemove() {
        // Enemy bullets are exempt from the base removal check until aimAtTarget has launched
        // them; player bullets always go through it.
        if (!isPlayerBullet && !reachedTarget) {
            return;
        }
        super.checkForRemove();
    }

    @Override
    public void checkForTerrain() {
        // Bullets without a target point use the base terrain check. Orbiting ones probe the spot
        // one velocity step ahead against death colliders; a polygon marked ignoreBullets is
        // passed over and one marked forceChaserHammer kills the bullet.
        if (!hasTargetPoint) {
            super.checkForTerrain();
            return;
        }
        float rx = position.x + (velocity.x);
        float ry = position.y + (velocity.y);

        int flags = CollisionPoly.FLAG_DEATH_COLLIDER;
        if (type == 2)
            flags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;

        final CollisionPoly polygon = PolygonMap.getInstance().getPolygonAtMasked(rx, ry, flags);
        if (polygon != null) {
            if (polygon.ignoreBullets)
                return;
            if (polygon.forceChaserHammer) {
                killBullet();

            }
        }
    }

    /**
     * Resets a pooled instance for a new shot, and the steps depend on their order: isCritical is
     * read after readBulletData, and the collision box wraps the skeleton chosen just above it.
     */
    public void initialize(BulletData data) {
        initialize();
        loadConfig();
        setCommomConfigValues(config);
        readBulletData(data);
        // With a target point the bullet starts at that point with zero velocity and orbits it in
        // updateBullet.
        if (data.targetPoint != null) {
            position = new Point(data.targetPoint);
            velocity = new Point();
            angle = data.angle;
            hasTargetPoint = true;
        } else {
            hasTargetPoint = false;
        }
        // Both branches take the impact bone named bloodBone from the chosen skeleton.
        if (data.isAdditive) {
            animation = additiveAnimation;
            if (animation.skeleton != null) {
                impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
            }
            isAdditiveAnim = true;
        }else {
            animation = mainAnimation;
            if (animation.skeleton != null) {
                impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
            }
            isAdditiveAnim = false;
        }
        targetPoint = data.targetPoint;
        maxDistance = config.radius;
        curveFactor = config.angularVelocity;
        angle = data.angle;

        // Returns the bones to their setup pose so a pose left from an earlier use does not carry
        // over.
        animation.skeleton.skeleton.setToSetupPose();

        int id = isCritical ? data.criticalAnimState : data.bulletState;
        int vfxId = isCritical ? data.criticalImpactVFX : data.impactVFX;

        animation.play(id, true, -1);
        bulletImpactVFX = vfxId;

        velocity = new Point(velocity);
        // The bullet's own HP equals its damage, so takeDamage factors that add up to that amount
        // end it.
        currentHP = maxHP = damage;
        this.movementSpeed= config.speed;
        setRemove(false);
        damagedObject.clear();
        this.updateObjectBounds();
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        if (data.isPlayerBullet) {
            collision.setLayerName("playerBullet");
            type = 1;
            // Player bullets are drawn one layer above the player.
            drawOrder = ViewGameplay.player.drawOrder + 1;
        } else {
            if (isDestroyable) {
                collision.setLayerName("enemyBulletDestroyable");
                drawOrder = data.drawOrder;
            } else {
                collision.setLayerName("enemyBulletNonDestroyable");
                drawOrder = data.drawOrder;
            }
        }
        // Per-use flags are reset here because pooled instances keep them from their previous
        // flight.
        isPlayerBullet = data.isPlayerBullet;
        reachedTarget = false;
        target = null;
        travelled = 0;

        postInitialize(data);
    }

    @Override
    public void onBulletDie() {
        // Removes the bullet only once its HP is used up.
        if (currentHP > 0.0f) return;
        setRemove(true);
    }

    @Override
    public void onCollisionBullet(GameObject collidingObject) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {

    }

    @Override
    public void onDestroy() {
        // Every branch returns the instance to the pool.
        if (isPlayerBullet) {
            pool.release(this);
            return;
        }

        if (reachedTarget) {
            pool.release(this);
            return;
        }

        pool.release(this);
    }

    @Override
    public void onGroundCollision(Collision collisionResult) {

    }

    @Override
    public void onObstacleCollision(GameObject baseObject) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPosition) {
        SpineSkeleton.drawAt(polySpriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void takeDamage(Entity e, float factor) {
        // Damage from sources that Constants marks as ignored does nothing. Otherwise factor is
        // subtracted: with HP 10, hits of 4 leave 6 and then 2, and a third hit leaves -2 and
        // kills the bullet.
        if (e != null && Constants.isIgnoredDamageSource(e.ID)) {
            return;
        }

        currentHP -= factor;
        if (currentHP > 0)
            return;

        killBullet();
    }


    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    @Override
    public void updateBullet() {

        // GUI entities orbit at half the configured radius; this is recomputed on every update.
        if (isGUIEntity)
            maxDistance = config.radius / 2f;
        // While the player is invulnerable the bullet freezes completely, including its animation
        // and collision bounds.
        if (ViewGameplay.player.invulnerable)
            return;

        // Three modes: straight flight without a target point, orbiting until aimAtTarget, then
        // straight flight after launch.
        if (!hasTargetPoint) {
            BulletUtils.moveInDirection(this);

        } else if (!reachedTarget) {
            // With maxDistance 100 the radius reads 96 after 8 updates and is clamped to 100 on
            // the ninth.
            travelled = travelled + 12;

            if (isPlayerBullet) {
                // Player orbits are centred on the hammer bone's current world position.
                targetPoint.x = ViewGameplay.player.hammerBone.getWorldX();
                targetPoint.y = ViewGameplay.player.hammerBone.getWorldY();
            }

            if (travelled > maxDistance)
                travelled = maxDistance;
            BulletUtils.orbitAround(this, targetPoint, travelled, curveFactor);


            // Each full turn clears damagedObject, so the orbit can hit the same objects again on
            // every revolution, and one turn is subtracted from angle.
            if (this.angle > 360) {
                damagedObject.clear();
                this.angle -= 360;
            }
        } else {
            if (target == null) {
                // A player bullet launched with no enemy gets a velocity of length 5 along its
                // angle, recomputed on every update.
                if (isPlayerBullet) {
                    //Start moving forward
                    velocity.y = Utility.sinDeg(this.angle) * 5;
                    velocity.x = Utility.cosDeg(this.angle) * 5;
                }
            }
            BulletUtils.moveInDirection(this);
        }
        // The animation and collision bounds advance after movement has been applied.
        animation.advance();
        collision.updateBounds();
    }

}
