/*
 * Pooled bullet whose life runs through a static ObjectPool: spawn takes an instance, initialize
 * loads it from a BulletData, and the instance is added to the PolygonMap entity and collision
 * lists. Each update advances the trails, then moves the bullet along one of two paths:
 * updateTrajectory for timed bullets, or updateBullet for all others. After that it handles
 * acceleration and growth, terrain contact, facing, collision-layer choice, removal and expiry.
 * Type 1 bullets shrink by scaleDecrement and only join the "playerBullet" layer when they are
 * within one step of their target. Type 2 bullets accelerate and grow. Grenade bullets bounce,
 * settle and explode on a timer. onDestroy returns the bullet and all its trails to their pools,
 * so initialize must reset every per-use field.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyCustomBullet extends Bullet {
    /**
     * Shared by all instances and loaded at most once by loadConfig. setupTimedBullet reads its
     * angularVelocity as the homing speed.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Used by setupTimedBullet when BulletData gives a non-positive maxDistance; defaultSpeed
     * below is used when the data speed is zero.
     */
    public int defaultDistance = 300;
    public int defaultSpeed = 10;
    /**
     * Type 1 timed bullets only: while this runs, the bullet flies straight along its velocity
     * before homing starts.
     */
    public Timer pulseTimer;
    public BitmapTrail trail;
    /**
     * Makes the "trailEffect" animation event take effect only once per use; onDestroy resets it.
     */
    public boolean trailEventHandled;
    public boolean moving;
    public boolean destroyOnImpact;
    /**
     * Grenade bounce state. Each bounce's vertical speed is random up to the previous bounce's
     * speed (up to 8 on the first), so successive bounces can only shrink.
     */
    public int bounceCount;
    public float lastBounceSpeed;
    public boolean loopAnimation;
    public boolean flipRotation = true;
    /**
     * Trails created from animation events. They are updated and drawn each frame and released in
     * onDestroy.
     */
    public ArrayList extraTrails = new ArrayList();
    /**
     * delayTimer, lifeTimer, targetPoint, waitTimer and travelDistance drive the homing phases of
     * updateTrajectory; expiryTimer kills the bullet in update when it finishes.
     */
    public Timer delayTimer;
    public Timer lifeTimer;
    public Point targetPoint;
    public Timer expiryTimer;
    public Timer waitTimer;
    /**
     * Grows by 16 per frame for non-type-1 timed bullets; the bullet flies straight until it
     * reaches bulletData.maxDistance.
     */
    public int travelDistance;
    /**
     * Set on a grenade's first contact with a death collider; it stops updateAcceleration.
     */
    public boolean landed;
    public float baseSpeed;
    public float homingSpeed;
    /**
     * Homing target. For type 1, delayedUpdate replaces it once its HP drops to zero or below.
     */
    public Entity targetEntity;
    public float friction;
    /**
     * Multiplies the per-frame growth computed in updateSpeedAndDrawOrder.
     */
    public float speedScale;
    public BulletTrailMetaData trailMetaData;
    public boolean stopped;
    /**
     * Per-frame shrink for type 1 bullets, set by calculateScaleDecrement. checkTargetTerrain sets
     * it to zero on impact.
     */
    public float scaleDecrement;
    /**
     * Terrain polygon hit near the target. While it is set, onCollision only accepts objects drawn
     * above it.
     */
    public CollisionPoly hitPoly;

    /**
     * When true, updateCollisionLayer leaves the collision layer as initialize set it.
     */
    public boolean collisionDisabled;
    public boolean impactPlayed;
    public boolean hasGravity = false;
    public static ObjectPool bulletPool;
    /**
     * Bullets whose animation state equals this hash loop their animation (see loopAnimation).
     */
    public int energyBallType;
    /**
     * Acceleration state. currentAcceleration eases toward targetAcceleration at a pace set by
     * accelerationRate and is added to movementSpeed every frame.
     */
    public float targetAcceleration;
    public float accelerationRate;
    public float currentAcceleration;
    public int ageFrames;
    public float scaleIncrement;
    /**
     * Counts frames spent invalid; the update paths kill the bullet on the first such frame.
     */
    public int invalidFrames;
    /**
     * One skeleton per role, built once in the constructor. initialize picks one of them, or
     * additiveAnimation, as the live animation.
     */
    public Animation mainAnimation;
    public SkeletonAnimation altAnimation;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;
    /**
     * Grenade detonation countdown. settle starts it; it is stopped for enemy-to-player grenades
     * until they settle.
     */
    public Timer explosionTimer;


    /**
     * Takes a pooled instance, resets it from data and registers it for drawing and collisions. If
     * the pool has nothing to give, it reports the empty pool and returns null. bulletPool must
     * already be assigned, since _initStatic only clears it.
     */
    public static EnemyCustomBullet spawn(BulletData data) {
        EnemyCustomBullet bullet = (EnemyCustomBullet) bulletPool.obtain(EnemyCustomBullet.class);
        if (bullet != null) {
            bullet.initialize(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        } else {
            showBulletPoolEmptyMsg("CustomBullet");
        }
        return null;
    }

    /**
     * Only the first call reads the CSV; later calls reuse the cached attributes.
     */
    public static void loadConfig() {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv"); // Loads config information from the file given.
    }

    /**
     * Deallocates every non-null instance in every sub-pool, empties each list, releases the
     * pools, then drops the pool reference so a later spawn needs a new pool.
     */
    public static void _deallocateStatic() {
        if (bulletPool != null) {
            Object[] poolArray = bulletPool.pools.values();
            for(int i=0; i<bulletPool.pools.size(); i++) {
                ArrayList pool = (ArrayList)poolArray[i];
                for(int j=0; j<pool.count(); j++) {
                    if(pool.get(j)!=null)((EnemyCustomBullet)pool.get(j))._deallocateClass();
                }
                pool.clear();
            }

            bulletPool.deallocatePools();
        }
        bulletPool = null;
    }

    public static void _initStatic() {
        bulletPool = null;
    }

    /**
     * Builds all three skeleton animations and the scratch vectors once per pooled object, so
     * initialize only has to choose and reset them. The main enemy animation is the default.
     */
    public EnemyCustomBullet() {
        super(610, 2);
        energyBallType = PlatformService.hashString("energyBall3");

        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfx, true);
        mainAnimation = animation = new SkeletonAnimation(EnemyCustomBullet.this, BitmapCacher.enemyBullets, true);
        altAnimation = new SkeletonAnimation(EnemyCustomBullet.this, BitmapCacher.playerBullets);
        explosionTimer = new Timer(5.0F);
        loadConfig();
        setCommomConfigValues(configAttributes);

        startPos = new Vector2();
        endPos = new Vector2();
        direction = new Vector2();

        ignoredIds = new ArrayList();
    }

    /**
     * Reused list of UIDs excluded from nearest-enemy searches.
     */
    public ArrayList ignoredIds;

    /**
     * Eases currentAcceleration toward targetAcceleration by the fraction
     * accelerationRate/60000*2*deltaTime and adds it to movementSpeed. With accelerationRate 600
     * and deltaTime 1, it closes 2% of the remaining gap per frame. Does nothing if either setting
     * is zero, or if the bullet has landed or is not moving.
     */
    public final void updateAcceleration() {
        if (targetAcceleration == 0f || accelerationRate == 0f) return;
        if (landed || !moving) {
            return;
        }
        currentAcceleration = Utility.lerp(currentAcceleration, targetAcceleration, (accelerationRate / 60000f) * 2 * deltaTime);
        ageFrames += 1 * deltaTime * 16;
        movementSpeed += currentAcceleration;
    }


    /**
     * Scratch vectors reused by calculateScaleDecrement on each call.
     */
    public Vector2 startPos;
    public Vector2 endPos;
    public Vector2 direction;

    /**
     * Returns how much scale to remove per frame so the bullet shrinks to nothing around its
     * arrival. Timed bullets lose 1/100 of their scale per frame. With scaleSteps, the shrink is
     * scale/(steps+1), so scale 1 over 4 steps gives 0.2. Otherwise the flight is simulated frame
     * by frame to count steps. It relies on velocity and movementSpeed being final, and it throws
     * if the simulated motion is zero.
     */
    public final float calculateScaleDecrement(BulletData data) {
        if (data.isTimed) {
            return getScaleX() / 100f;
        }
        if (data.scaleSteps != 0) {
            return getScaleX() / ((data.scaleSteps + 1));
        } else {
            startPos.x = position.x;
            startPos.y = position.y;
            endPos.x = data.targetX;
            endPos.y = data.targetY;
            Vector2.difference(startPos, endPos, direction);
            direction.normalize();
            float sqrDst = Utility.squaredDistance(startPos.x, startPos.y, endPos.x, endPos.y);
            float vX = velocity.x;
            float vY = velocity.y;

            int stepCount = 0;
            // Steps the projected path until it starts moving away from the target
            while (true) {
                ++stepCount;
                // Grenades integrate their own velocity plus gravity at one unit per step. Others
                // step straight at movementSpeed along the normalized start-to-target direction.
                if (isGrenadeBullet) {
                    startPos.x += vX * 1.0F;
                    startPos.y += vY * 1.0F;
                    vY += gravity;
                    if (vX == 0 && vY == 0) {
                        throw new RuntimeException("Infinite Loop detected");
                    }
                } else {
                    startPos.x += direction.x * movementSpeed;
                    startPos.y += direction.y * movementSpeed;
                    if (movementSpeed == 0) {
                        throw new RuntimeException("Infinite Loop detected");
                    }
                }
                float newSqrDst = Utility.squaredDistance(startPos.x, startPos.y, endPos.x, endPos.y);
                // The first step that ends farther away counts too. From 0 toward a target at 24
                // at speed 10, distances go 14, 4, 6, so stepCount is 3 and scale/4 is returned.
                // Equal distances keep looping.
                if (newSqrDst > sqrDst) {
                    // Targets past the middle of the view get 10 extra steps, which makes the
                    // shrink per frame smaller.
                    if (endPos.y > CameraController.getViewTop() + CameraController.getViewHeight() / 2) {
                        stepCount += 10;
                    }
                    return getScaleX() / (stepCount + 1);
                }
                sqrDst = newSqrDst;
            }
        }
    }

    /**
     * Only acts while moving and while acceleration has moved the speed away from
     * bulletData.speed. The frame speed is cut to 1% for grenades and 10% for timed bullets. At
     * speed 8, deltaTime 1 and speedScale 1, growth is 0.02 scale and drawOrder rises by 0.8.
     * Otherwise scaleIncrement keeps its last value.
     */
    public final void updateSpeedAndDrawOrder() {
        if (moving) {
            if (movementSpeed != bulletData.speed) {
                float speed = movementSpeed * deltaTime;
                if (isGrenadeBullet) {
                    speed *= 0.01F;
                } else if (bulletData.isTimed) {
                    speed *= 0.1F;
                }
                scaleIncrement = (0.0025F * speed) * speedScale;
                drawOrder += speed * 0.1F;
            }
        }
    }

    @Override
    public void checkForTerrain() {
        if (type == 1) {
            checkTargetTerrain();
            return;
        }
        if (ignoreTerrainColliders) return;
        if (isNearPlayer()) {
            if (!isGrenadeBullet) {
                super.checkForTerrain();
                return;
            }
            // The next position is predicted from the current velocity, so the bounce triggers
            // before the grenade enters the collider.
            float newY = position.y + (deltaTime * velocity.y);
            float newX = position.x + (deltaTime * velocity.x);
            CollisionPoly p = PolygonMap.getInstance().getPolygonAtMasked(newX, newY, CollisionPoly.FLAG_DEATH_COLLIDER);
            if (p != null) {

                if (!p.ignoreGrenade) {
                    float[] intersections = p.getYRangeFor(position.x, newY);
                    // Sets a random negative vertical speed capped by the last bounce, and cuts
                    // the horizontal speed to a random value up to half its size with the same
                    // sign.
                    velocity.y = -PlatformService.randomFloatRange(0, bounceCount == 0 ? 8 : lastBounceSpeed);
                    lastBounceSpeed = Math.abs(velocity.y);
                    float maxxSlide = Math.abs(velocity.x) / 2f;
                    velocity.x = PlatformService.randomFloatRange(0, maxxSlide) * Utility.sign(velocity.x);
                    bounceCount++;
                    // Once both components fall below 0.2, the grenade comes to rest and its
                    // explosion countdown starts.
                    if (Math.abs(velocity.x) < 0.2f && Math.abs(velocity.y) < 0.2f) {
                        settle();
                    }
                    landed = true;
                    movementSpeed = 0;
                    animation.play(Constants.GRENADE_LAND, false, -1);
                    // Snaps to the collider edge nearest the predicted y, rounded up.
                    float y = Utility.closestValue(intersections, newY);
                    position.y = (float) Math.ceil(y);
                    isOnGround = true;
                }
            }
        }
    }

    /**
     * Range is one movement step for ordinary bullets, or a fixed 250 for grenades, compared by
     * squared distance to skip a square root.
     */
    public final boolean isNearPlayer() {
        float range = movementSpeed;
        if (isGrenadeBullet) {
            range = 250f;
        }
        return Utility.squaredDistance(position.x, position.y, ViewGameplay.player.position.x, ViewGameplay.player.position.y) < (range * range);
    }

    /**
     * Clears motion and gravity, then starts the explosion countdown only if it is not already
     * running. Off-screen grenades are removed at once instead.
     */
    public final void settle() {
        velocity.y = velocity.x = gravity = 0;
        if (!explosionTimer.isRunning()) {
            explosionTimer.play();
        }
        if (isOffScreen()) {
            setRemove(true);
        }
    }

    /**
     * Below 0.01 scale, the impact is marked played and the bullet is killed. The reduced scale is
     * still applied.
     */
    public final void changeScale() {
        float x = getScaleX() - scaleDecrement;
        if (x < 0.01F) {
            isImpactPlayed = true;
            killBullet();
        }
        setScale(x);
    }

    /**
     * Only tests once the bullet is within one step of its target point. Type 2 adds the
     * ignore-enemy-bullets flag to the mask. Any hit on a collider that does not ignore bullets,
     * or being past mid-view, marks the bullet invalid, and the next update kills it.
     */
    public void checkTargetTerrain() {
        if (invalid) return;

        if (Utility.squaredDistance(position.x, position.y, this.targetX, this.targetY) < (movementSpeed * movementSpeed)) {
            float newY = position.y + (deltaTime * velocity.y);
            float newX = position.x + (deltaTime * velocity.x);
            int flag;
            if (type == 2) {
                flag = CollisionPoly.FLAG_DEATH_COLLIDER | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
            } else {
                flag = CollisionPoly.FLAG_DEATH_COLLIDER;
            }
            CollisionPoly p = PolygonMap.getInstance().getPolygonAtMasked(newX, newY, flag);
            if (p != null) {
                if (!p.ignoreBullets) {
                    scaleDecrement = 0;
                    invalid = true;
                    hitPoly = p;
                }
            }
            if (position.y > CameraController.getViewTop() + CameraController.getViewHeight() / 2) {
                invalid = true;
                scaleDecrement = 0;
            }
        }
    }

    @Override
    public void delayedUpdate() {
        if (type == 1 && targetEntity != null && targetEntity.currentHP <= 0) {
            ignoredIds.clear();
            ignoredIds.add(targetEntity.UID);
            ignoredIds.add(ViewGameplay.player.UID);
            targetEntity = PolygonMap.getInstance().findNearestEnemy(bulletData.targetX, bulletData.targetY, 1000f, ignoredIds);
            if (targetEntity == null) {
                targetEntity = InvalidEntity.getInstance();
            }
        }
    }

    /**
     * Resets every per-use field, because pooled instances carry state from their previous life.
     * bulletData and type must be set before setupTimedBullet, which reads both.
     */
    public void initialize(BulletData bulletData) {
        initialize();
        this.bulletData = bulletData;
        this.type = bulletData.bulletType;
        friction = 0;
        flipRotation = bulletData.flipRotation;
        if (bulletData.isTimed) {
            setupTimedBullet(bulletData);
        }
        scaleIncrement = 0;
        // Additive data wins over type: type 1 otherwise uses the player-bullet skeleton, and all
        // others the enemy skeleton.
        if (bulletData.isAdditive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else if (type == 1) {
            animation = altAnimation;
            isAdditiveAnim = false;
        } else {
            animation = mainAnimation;
            isAdditiveAnim = false;
        }
        invalid = false;
        invalidFrames = 0;
        if (animation.skeleton != null) {
            impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        animation.skeleton.skeleton.setToSetupPose();
        animation.skeleton.setSpeed(1.0f);


        readBulletData(bulletData);
        // Starts below the data speed by targetAcceleration, so acceleration builds it back up.
        // Speed 12 with target 2 starts at 10.
        baseSpeed = movementSpeed = bulletData.speed - bulletData.targetAcceleration;

        moving = bulletData.moving;
        isGrenadeBullet = bulletData.isGrenade;
        owner = bulletData.owner;

        currentHP = bulletData.hp;

        animation.play(bulletData.bulletState, false, -1);
        bulletImpactVFX = bulletData.impactVFX;

        maxHP = currentHP;

        // Only animations in the energyBall3 state loop.
        loopAnimation = bulletData.bulletState == energyBallType;

        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());



        animation.advance();

        hasGravity = bulletData.useGravity;
        gravity = 0.2f;
        speedScale = bulletData.speedScale;
        destroyOnImpact = bulletData.destroyOnImpact;

        ignoreGameObjects = bulletData.ignoreGameObjects;
        ignoreTerrainColliders = bulletData.ignoreTerrainColliders;

        // Defaults to 0.2 unless the data gives a positive gravity.
        if (bulletData.gravity > 0) {
            gravity = bulletData.gravity;
        }

        // Mode 0 keeps the current destroyable setting; 1 makes the bullet destroyable and any
        // other value makes it not.
        if (bulletData.destroyableMode != 0) {
            isDestroyable = (bulletData.destroyableMode == 1);
        }

        currentAcceleration = 0;

        maxVelocityY = 10;

        // -999 means the data does not set a cap, so the default of 10 is kept.
        if (bulletData.maxVelocityY != -999) {
            maxVelocityY = bulletData.maxVelocityY;
        }

        bounceCount = 0;

        // The existing velocity components are multiplied by movementSpeed.
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        setRemove(false);

        hide = false;

        damagedObject.clear();

        // For owner ID 4001, the new collision exists before bounds are read, so bounds come from
        // the new AABB. Otherwise updateObjectBounds sees the previous collision, or the base
        // bounds when it is null.
        if (owner.ID != 4001) {
            updateObjectBounds();
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        } else {
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
            updateObjectBounds();
        }

        isClickable = false;
        canBeCollectedByPlayer = false;
        // Type 1 grenades lob toward the data's target point. Others lob at the player, can be
        // clicked and collected, and keep their countdown stopped until they settle.
        if (isGrenadeBullet) {
            if (type == 1) { // Grenade Bullet
                hasGravity = true;
                gravity = bulletData.gravity;
                movementSpeed = bulletData.speed;
                velocity = BulletUtils.calculateProjectileVelocity(bulletData.targetX, bulletData.targetY, position.x, position.y, movementSpeed, gravity);
                maxVelocityY = 10;
            } else {
                // FOR ENEMY TO PLAYER
                gravity = bulletData.gravity;
                movementSpeed = bulletData.speed;
                velocity = BulletUtils.calculateProjectileVelocity(ViewGameplay.player.position.x, ViewGameplay.player.position.y, position.x, position.y, movementSpeed, gravity);
                canBeCollectedByPlayer = true;
                isClickable = true;
                explosionTimer.stop();
            }
        }


        if (isDestroyable) {
            collision.setLayerName("enemyBulletDestroyable");
        } else {
            targetable = false;
            collision.setLayerName("enemyBulletNonDestroyable");
        }

        // Type 1 starts with collisions off; updateCollisionLayer turns them on near the target.
        if (type == 1) {
            targetable = false;
            collision.setLayerName("ignoreCollisions");
        }

        hitPoly = null;
        impactPlayed = false;
        animation.skeleton.skeleton.setFlipY(!flipRotation);
        ageFrames = 0;
        targetAcceleration = bulletData.targetAcceleration;
        accelerationRate = bulletData.accelerationRate;
        landed = false;

        // Computed only after speed and velocity are final, because the simulation uses them.
        if (type == 1) {
            scaleDecrement = calculateScaleDecrement(bulletData);
        }

        if (bulletData.isTimed) {
            callDelayedUpdateEvery(30);
        }


        // Non-type-1 bullets look up a trail for their animation state; update retries this lookup
        // each frame while there is no trail.
        if (type != 1) {
            trailMetaData = (BulletTrailMetaData) CustomBulletManager.keyValue.get(bulletData.bulletState);
            if (trailMetaData != null) {
                trail = BulletTrailPool.obtain(trailMetaData, this);
            }
        }

        collisionDisabled = bulletData.ignoreCollisions;
        postInitialize(bulletData);
    }

    /**
     * Writes defaults back into bulletData: speed 10 when it is zero, and distance 300 when it is
     * not positive. A negative lifeTime means no expiry timer. Type 2 homes on the player, and
     * others on the nearest enemy within 1000 of the target point. Type 1 also retargets at once,
     * rechecks every 30 frames and starts the pulse timer.
     */
    public final void setupTimedBullet(BulletData data) {
        travelDistance = 0;
        targetable = true;
        bulletData.speed = data.speed == 0 ? defaultSpeed : data.speed;
        bulletData.maxDistance = data.maxDistance > 0 ? data.maxDistance : defaultDistance;
        baseSpeed = data.speed;
        homingSpeed = configAttributes.angularVelocity;
        if (data.delayTime > 0) {
            delayTimer = new Timer(data.delayTime);
            delayTimer.play();
        }
        waitTimer = new Timer(PlatformService.randomIntRange(1, 12));

        if (data.lifeTime >= 0) {
            expiryTimer = new Timer(data.lifeTime);
            expiryTimer.play();
        }

        targetEntity = type == 2 ? ViewGameplay.player : PolygonMap.getInstance().findNearestEnemy(data.targetX, data.targetY, 1000f, ignoredIds);

        lifeTimer = new Timer(2.0F);
        lifeTimer.play();
        if (type == 1) {
            targetable = false;
            delayedUpdate();
            callDelayedUpdateEvery(2 * 15);
            pulseTimer = new Timer(0.1F);
            pulseTimer.play();
        }
    }

    /**
     * True when no custom impact effect exists and the animation is not additive, or when an
     * impact already played. onBulletDie then uses the default small blast.
     */
    public final boolean shouldPlayImpact() {
        return (impactVFXData == null && bulletImpactVFX == 0 && !isAdditiveAnim) || impactPlayed;
    }

    public final boolean isOffScreen() {
        // Half the value from getWidth serves as the half-width margin, so the bullet only counts
        // as off-screen once it is fully past either view edge.
        float w = animation.getWidth() / 2f;
        return ((position.x - w > CameraController.getViewEndX()) || (position.x + w < CameraController.getViewStartX()));
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (mainAnimation != null) {
            mainAnimation.deallocate();
        }
        mainAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onBulletDie() {
        collision = null;
        hide = true;
        if (type == 1) {
            if (shouldPlayImpact() && bulletImpactVFX == 0 && impactVFXData == null) { // Bullet VFX
                if (Utility.overlapsRect(this, PolygonMap.bulletRemoveRect)) {
                    if (impactVFXBone != null) {
                        VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
                        return;
                    }
                }
            }
        } else {
            if (shouldPlayImpact() && Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) { // Bullet VFX
                float xPos = position.x, yPos = position.y;
                if (impactVFXBone != null) {
                    xPos = impactVFXBone.getWorldX();
                    yPos = impactVFXBone.getWorldY();
                }
                VFX.createVFX(VFX.SMALL_BLAST, xPos, yPos, 1, this);
            }
        }
    }

    /**
     * These hooks take no action in this class.
     */
    @Override
    public void onCollisionFirstHit(GameObject other) {
    }

    @Override
    public void onObstacleCollision(GameObject obstacle) {
    }

    @Override
    public void onGroundCollision(Collision collision) {
    }

    /**
     * Friction only takes effect in updateAttachedBullet for gravity bullets while y velocity is
     * positive.
     */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch poly, Point cameraOffset) {
        if (invalid) return;
        SpineSkeleton.drawAt(poly, animation.skeleton.skeleton, cameraOffset);
        collision.debugRender(poly, cameraOffset);
        drawBounds(poly, cameraOffset);
    }

    @Override
    public void paintTrail(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        if (trail != null) {
            trail.draw(polyBatch, cameraOffset);
        }
        for (int i = 0; i < extraTrails.count(); i++) {
            BitmapTrail t = (BitmapTrail) extraTrails.get(i);
            t.draw(polyBatch, cameraOffset);
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX();
            right = collision.getMaxX();

            top = collision.getMinY();
            bottom = collision.getMaxY();
        } else {
            super.updateObjectBounds();
        }
    }

    @Override
    public String toString() {
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public void update() {
        if (trail != null) trail.update();

        for (int i = 0; i < extraTrails.count(); i++) {
            BitmapTrail t = (BitmapTrail) extraTrails.get(i);
            t.update();
        }

        if (bulletData.isTimed) {
            updateTrajectory();
        } else {
            updateBullet();
        }
        if (owner != null) {
            stopped = owner.stopMovingBullets;
        }
        // An owner's stopMovingBullets flag freezes acceleration, growth and simple movement, but
        // terrain, facing and collision checks still run.
        if (!stopped) {
            if (type == 2) {
                updateAcceleration();
                updateSpeedAndDrawOrder();
                float s = getScaleX() + scaleIncrement;
                setScale(s);
            }
            updateWithSimpleObject();
        }

        // Only enemy-to-player grenades are collectible, and only after they touch ground.
        if (canBeCollectedByPlayer && isOnGround) {
            ViewGameplay.player.catchBullet(this);
        }


        checkForTerrain();
        faceVelocity();
        // Skeleton root scale mirrors the object scale every frame, since several paths change
        // scale.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.setLooping(loopAnimation);
        flipRotationOnFacing();

        updateCollision();

        checkForRemove();

        if (expiryTimer != null && expiryTimer.advance(deltaTime)) {
            expiryTimer.stop();
            killBullet();
        }

        // Lazy trail lookup, which also covers type 1 bullets, since initialize skips them.
        if (trail == null) {
            trailMetaData = (BulletTrailMetaData) CustomBulletManager.keyValue.get(bulletData.bulletState);
            if (trailMetaData != null) {
                trail = BulletTrailPool.obtain(trailMetaData, this);
            }
        }
    }

    /**
     * With flipRotation on, the skeleton is flipped when moving left, and rotation is negated when
     * moving right.
     */
    public final void faceVelocity() {
        if (flipRotation) {
            boolean left = velocity.x < 0;
            animation.skeleton.skeleton.setFlipY(left);
            if (!left) {
                rotation = -rotation;
            }
        }
    }

    /**
     * Negates rotation whenever flipRotation is on and the skeleton is not flipped.
     */
    public final void flipRotationOnFacing() {
        if (flipRotation && !animation.skeleton.skeleton.getFlipY()) {
            rotation = -rotation;
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        if (hitPoly != null) {
            if (!(hitPoly.position[2] < other.drawOrder)) {
                return false;
            }
            return super.onCollision(other);
        }
        return super.onCollision(other);
    }

    @Override
    public void onCollisionBullet(GameObject other) {

    }

    @Override
    public void onDestroy() {
        bulletPool.release(this);
        if (trail != null) {
            BulletTrailPool.release(trail);
            trail = null;
        }
        for (int i = 0; i < extraTrails.count(); i++) {
            BitmapTrail t = (BitmapTrail) extraTrails.get(i);
            BulletTrailPool.release(t);
        }
        extraTrails.clear();
        trailEventHandled = false;
    }

    /**
     * Collides only within one step of the target. For example, with speed 20 and distance 15, 225
     * < 400 selects "playerBullet". Grenades measure their step as distance moved since the last
     * frame, at least 50. Timed bullets aim at the target entity, or at its chaser bone if it has
     * one.
     */
    public final void updateCollisionLayer() {
        if (collision == null || collisionDisabled) return;

        float speed = movementSpeed;
        if (isGrenadeBullet) {
            speed = Utility.distance(oldX, oldY, position.x, position.y);
            if (speed < 50) speed = 50;
        }

        float targetX = this.targetX;
        float targetY = this.targetY;
        if (bulletData.isTimed) {
            if (targetEntity != null) {
                targetX = targetEntity.position.x;
                targetY = targetEntity.position.y;
                if (targetEntity.targetBoneChaserBullet != null) {
                    targetX = targetEntity.targetBoneChaserBullet.getWorldX();
                    targetY = targetEntity.targetBoneChaserBullet.getWorldY();
                }
            }
        }
        if (Utility.squaredDistance(position.x, position.y, targetX, targetY) < (speed * speed)) {
            collision.setLayerName("playerBullet");
        } else {
            collision.setLayerName("ignoreCollisions");
        }
    }

    @Override
    public void updateBullet() {
        if (!invalid) {
            updateAttachedBullet();
            if (type == 1) {
                changeScale();
                updateCollisionLayer();
                animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            }
        } else {
            invalidFrames++;

            if (invalidFrames > 0) {
                killBullet();
            }
        }
    }

    /**
     * Attached bullets copy the bone's position, and its rotation if rotateWithBone is set.
     * Grenades move, fall and explode when the countdown ends. Others apply optional gravity and
     * move: owner ID 353 along its direction, all others by velocity.
     */
    public void updateAttachedBullet() {
        if (bulletData.attachBone != null) {
            position.x = bulletData.attachBone.getWorldX();
            position.y = bulletData.attachBone.getWorldY();
            if (bulletData.rotateWithBone) {
                rotation = -bulletData.attachBone.getRotation();
            }
        } else {
            if (isGrenadeBullet) {
                BulletUtils.moveWithVelocity(bullet, 1.0F);
                applyGravity();
                if (explosionTimer.advance(deltaTime)) {
                    position.z = ViewGameplay.player.drawOrder + 2;
                    // The explosion is placed two draw layers above the player.
                    explosionFrame.spawnWithScale(position, 2F, "enemyExplosion", damage, VFX.SMALL_BLAST, 1F);
                    setRemove(true);
                }
            } else {
                if (hasGravity) {
                    applyGravity();
                }

                if (!stopped) {
                    if (owner != null && owner.ID == 353) {
                        BulletUtils.moveInDirection(bullet);
                    } else {
                        BulletUtils.moveWithVelocity(bullet, 1.0F);
                    }
                    // Eases x velocity toward zero by the friction fraction. Friction 0.1 turns 10
                    // into 9.
                    if ((friction != 0 && hasGravity)) {
                        if (velocity.y > 0) {
                            velocity.x = Utility.lerp(velocity.x, 0, friction);
                        }
                    }

                }
            }
        }

    }

    @Override
    public void applyGravity() {
        if (type == 1) {
            if (isGrenadeBullet) {
                velocity.y += gravity * deltaTime;
                return;
            }
            super.applyGravity();
            return;
        }
        velocity.y += gravity * deltaTime;

        if (!isGrenadeBullet && velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
    }

    /**
     * Invalid bullets die at once. Type 1 shrinks, pulses straight, then homes at ten times
     * homingSpeed on a live, targetable target, or otherwise flies along its rotation.
     */
    public final void updateTrajectory() {
        if (invalid) {
            invalidFrames++;

            if (invalidFrames > 0) {
                killBullet();
            }
            return;
        }
        if (type == 1) {
            if (type == 1) {
                changeScale();
                updateCollisionLayer();
                animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            }
            if (pulseTimer.advance(deltaTime)) {
                pulseTimer.stop();
            }

            if (pulseTimer.isRunning()) {
                BulletUtils.moveWithVelocity(this, 1.0F);
            } else {
                if (targetEntity != null && targetEntity.currentHP > 0 && targetEntity.targetable) {
                    BulletUtils.moveTowardsEntity(this, targetEntity, 10 * homingSpeed);
                } else {
                    velocity.x = -Utility.cosDeg(rotation);
                    velocity.y = -Utility.sinDeg(rotation);
                    BulletUtils.moveInDirection(this);
                }
            }
        } else {

            // At 16 per frame with maxDistance 300, the bullet flies straight for 18 frames (16×18
            // = 288). On the 19th frame, 304 ends that phase and movementSpeed drops to baseSpeed.
            travelDistance += 16;
            if (travelDistance < bulletData.maxDistance) {
                movementSpeed = bulletData.speed;
                position.x += (-movementSpeed * Utility.cosDeg(rotation)) * deltaTime;
                position.y += (movementSpeed * Utility.sinDeg(rotation)) * deltaTime;
                return;
            } else {
                movementSpeed = baseSpeed;
            }
            if (targetEntity == null || targetEntity.currentHP <= 0) {
                velocity.x = -Utility.cosDeg(rotation);
                velocity.y = Utility.sinDeg(rotation);
                BulletUtils.moveInDirection(this);
                return;
            }
            // Delay phase: home on the target. When the delay ends, pick a random point in view
            // and start the wait phase. If lifeTimer runs out first, the delay ends without
            // starting a wait.
            if (delayTimer != null && delayTimer.isRunning()) {
                if (delayTimer.advance(deltaTime)) {
                    targetPoint = Utility.randomPointInView();
                    delayTimer.stop();
                    waitTimer.play();
                }
                if(lifeTimer.advance(deltaTime)){
                    delayTimer.stop();
                }
                BulletUtils.moveTowardsEntity(this, targetEntity, homingSpeed);

            } else {
                // Wait phase: steer to the random point and die when the wait ends. Afterwards the
                // bullet homes while lifeTimer runs, then flies straight.
                if (waitTimer.isRunning()) {
                    if (waitTimer.advance(deltaTime)) {
                        waitTimer.stop();
                        killBullet();
                    }
                    BulletUtils.moveTowardsPoint(this,targetPoint, homingSpeed);
                } else {
                    if(lifeTimer.advance(deltaTime)){
                        lifeTimer.stop();
                    }
                    if(lifeTimer.isRunning()) {
                        BulletUtils.moveTowardsEntity(this, targetEntity, homingSpeed);
                    }else {
                        BulletUtils.moveInDirection(bullet);
                    }
                }
            }
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        if (!event.contains("trailEffect")) return;
        if (trailEventHandled) return;
        String[] args = event.split(",");
        bulletData.trailName = args[2];
        String bone = args[1];
        String[] bones = bone.split("-");
        bulletData.trailBones = new Bone[bones.length];
        for (int i = 0; i < bulletData.trailBones.length; i++) {
            bulletData.trailBones[i] = animation.skeleton.skeleton.findBone(bones[i]);
        }
        // The default padding is half of getWidth scaled by the bullet scale. A fifth field
        // replaces it with the given padding times the scale.
        int padding = (int) ((animation.getWidth() / 2) * getScaleX());

        if (args.length >= 5) {
            padding = (int) (Integer.parseInt(args[3])*getScaleX());
            bulletData.trailWidth = Integer.parseInt(args[4]);
        }

        // The event counts as handled even when trails are disabled, so extra speed is applied
        // only once.
        trailEventHandled = true;
        if (args.length > 5) {
            int speedUp = Integer.parseInt(args[5]);
            bulletData.extraSpeed += speedUp;
        }
        if (!bulletData.trailEnabled) return;
        // A width of zero falls back to 8. Each bone gets its own trail; pool misses are skipped.
        int trailWidth = bulletData.trailWidth == 0 ? 8 : bulletData.trailWidth;
        for (int i = 0; i < bulletData.trailBones.length; i++) {
            BitmapTrail t = BulletTrailPool.obtain(new BulletTrailMetaData(bulletData.trailName, this, trailWidth, 0, bulletData.trailBones[i], padding, 255), this);
            if (t != null) {
                if (extraTrails == null) {
                    extraTrails = new ArrayList();
                }
                extraTrails.add(t);
            }
        }
    }

}
