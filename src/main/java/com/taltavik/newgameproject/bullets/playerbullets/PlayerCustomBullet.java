/*
 * A player bullet configured for each shot from a BulletData and recycled through a static pool.
 * generateBullet takes a pooled instance, initializes it and registers it with the entity and
 * collision lists. initialize picks the additive or regular skeleton, copies speed, velocity and
 * hit points, and switches grenades to a computed ballistic arc. It then simulates the flight to
 * work out how much to shrink on each update, so the bullet fades out around its target. On each
 * update the bullet moves, shrinks, and turns its collision on only near the target.
 * checkForTerrain marks it invalid at a death collider, and an invalid bullet is killed on its
 * next update.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet {

    public static ObjectPool pool;
    /**
     * Copied from the data on each initialize, and forced true for grenades.
     */
    public boolean applyGravity = false;
    boolean blockDeallocation = false;
    /**
     * The regular skeleton is kept even while the additive one is active, so initialize can switch
     * back and _deallocateClass can release it.
     */
    private Animation nonVFXAnim;
    /**
     * Together with the two vectors below, these are scratch vectors reused by
     * calculateScaleDecrement on every call.
     */
    private Vector2 srcVector;
    private Vector2 destVector;
    private Vector2 differenceVector;
    /**
     * Set by checkForTerrain; while true the bullet neither moves nor draws and is killed on the
     * next update.
     */
    private boolean invalid;
    /**
     * This amount is subtracted from the scale on each update; it is zeroed once the bullet
     * becomes invalid.
     */
    private float scaleDecrement;
    /**
     * The death collider reached near the target; while set, onCollision accepts only objects
     * drawn above it.
     */
    private CollisionPoly colliderCollidedWith;
    /**
     * Taken from the data; when true, checkIfNearTarget leaves the collision layer untouched.
     */
    private boolean ignoreCollisions;
    private int invalidCurrentNoOfFrames;

    public PlayerCustomBullet() {
        super(117, 1);
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfx);
        animation = nonVFXAnim = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        if (animation.skeleton != null) impactVFXBone = animation.skeleton.skeleton.findBone("bloodBone");
        srcVector = new Vector2();
        destVector = new Vector2();
        differenceVector = new Vector2();
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] objArr = pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arr = (ArrayList) objArr[i];
                for (int j = 0; j < arr.count(); j++) if (arr.get(j) != null) ((PlayerCustomBullet)arr.get(j))._deallocateClass();
                arr.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Steps a copy of the current position toward the target until the distance starts to grow,
     * counting the steps, and returns the scale divided by that count plus one. For a regular
     * bullet 100 units away at speed 30, the remaining distances are 70, 40, 10, then 20; the
     * growth ends the loop at four steps, so a scale of 1 gives 0.2 per update. It reads velocity,
     * gravity and movementSpeed, so it must run after those are set.
     */
    private float calculateScaleDecrement(BulletData data) {

        Vector2 srcVector = this.srcVector;
        srcVector.x = position.x;
        srcVector.y = position.y;
        Vector2 destVector = this.destVector;
        destVector.x = data.targetX;
        destVector.y = data.targetY;

        // The normalized difference supplies the per-step direction for regular bullets.
        Vector2.difference(srcVector, destVector, differenceVector);
        differenceVector.normalize();
        float srcDestDistanceSquared = Utility.squaredDistance(srcVector.x, srcVector.y, destVector.x, destVector.y);
        float timeSteps = 0;
        float vx = velocity.x;
        float vy = velocity.y;
        while (true) {
            if (isGrenadeBullet) {
                //For grenade bullet
                srcVector.x += vx * 1.0f;
                srcVector.y += vy * 1.0f;
                // Grenade steps follow the same arc as the live update: the position moves by the
                // velocity, then gravity is added to the vertical speed.
                vy += gravity;
                if (vx == 0 && vy == 0) {
                    throw new RuntimeException("Infinite Loop detected");
                }
            } else {
                //For regular bullet
                srcVector.x += differenceVector.x * movementSpeed;
                srcVector.y += differenceVector.y * movementSpeed;
                if (movementSpeed == 0) {
                    throw new RuntimeException("Infinite Loop detected");
                }
            }
            timeSteps++;
            float currentDistanceSquared = Utility.squaredDistance(srcVector.x, srcVector.y, destVector.x, destVector.y);
            // A growing distance means the closest approach has been passed, so the counted steps
            // cover the whole flight.
            if (currentDistanceSquared > srcDestDistanceSquared) {
                // Ten extra steps lower the per-update shrink, so a regular bullet aimed past the
                // bottom of the view lasts longer.
                if (!isGrenadeBullet && destVector.y > CameraController.getViewCenterY() + (CameraController.getViewHeight() / 2)) {
                    //Prolong lifetime if target is below the screen
                    timeSteps += 10;
                }
                break;
            }
            srcDestDistanceSquared = currentDistanceSquared;
        }
        return getScaleX() / (timeSteps + 1);
    }

    private void changeScale() {
        float scaleX = getScaleX() - scaleDecrement;
        // Falling below 0.01 kills the bullet, but the new scale is still applied on this update.
        if (scaleX < 0.01f) {
            killBullet();
        }
        setScale(scaleX);
    }

    private void checkIfNearTarget() {

        if (collision != null && !ignoreCollisions) {
            float movementspeed2 = movementSpeed;
            if (isGrenadeBullet) {
                // For grenades the threshold is the distance actually moved since the last update,
                // at least 50. A move of 30 units therefore gives a hit radius of 50.
                movementspeed2 = Utility.distance(oldX, oldY, position.x, position.y);
                if (movementspeed2 < 50) {
                    movementspeed2 = 50;
                }
            }
            float dist = Utility.squaredDistance(position.x, position.y, targetX, targetY);
            // The bullet can hit only within one step of its target; farther away it stays on the
            // ignoreCollisions layer.
            if (dist < movementspeed2 * movementspeed2) {
                collision.setLayerName("playerBullet");

            } else collision.setLayerName("ignoreCollisions");
        }
    }

    public static PlayerCustomBullet generateBullet(BulletData bulletData) {
        PlayerCustomBullet bullet = (PlayerCustomBullet) pool.obtain(PlayerCustomBullet.class);
        // An empty pool yields null after a message is shown, so callers must handle a null
        // result.
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("PlayerCustomBullet");
            return null;
        }
        bullet.initialize(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }


    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        // The regular skeleton is released here because the superclass teardown may reach only the
        // active animation.
        if (nonVFXAnim != null) {
            nonVFXAnim.release();
        }
        nonVFXAnim = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void applyGravity() {
        if (isGrenadeBullet) {
            // Grenades add their own gravity to the vertical velocity directly; other bullets use
            // the inherited behavior.
            velocity.y += gravity;
        } else super.applyGravity();
    }

    @Override
    public void checkForTerrain() {
        // Invalid or hidden bullets skip the terrain probe.
        if (invalid || bulletData.isHidden) {
            return;
        }
        float dist = Utility.squaredDistance(position.x, position.y, targetX, targetY);
        if (dist < movementSpeed * movementSpeed) {
            // The probe looks at the next position (position plus velocity) for a death collider;
            // bullets of type 2 also match colliders flagged to ignore enemy bullets.
            CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(position.x + velocity.x, position.y + velocity.y, type == 2 ? CollisionPoly.FLAG_DEATH_COLLIDER | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS : CollisionPoly.FLAG_DEATH_COLLIDER);
            // A blocking collider stops the shrinking, makes the bullet invalid and is remembered
            // for onCollision.
            if (collisionPoly != null && !collisionPoly.ignoreBullets) {
                scaleDecrement = 0;
                invalid = true;
                colliderCollidedWith = collisionPoly;
            }
            // Near the target, a position past the bottom of the view also ends the bullet.
            if (position.y > CameraController.getViewCenterY() + (CameraController.getViewHeight() / 2)) {
                invalid = true;
                scaleDecrement = 0;
            }
        }
    }

    public void initialize(BulletData bulletData) {
        // The data is stored before the inherited initialize runs.
        this.bulletData = bulletData;
        initialize();
        if (bulletData.isAdditive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = nonVFXAnim;
            isAdditiveAnim = false;
        }
        invalid = false;
        invalidCurrentNoOfFrames = 0;
        // The chosen skeleton is reset to its setup pose, clearing any state left from its
        // previous use.
        animation.skeleton.skeleton.setToSetupPose();
        readBulletData(bulletData);
        velocity.setXY(bulletData.velocityX, bulletData.velocityY);
        movementSpeed = bulletData.speed;
        maxHP = currentHP = bulletData.hp;
        applyGravity = this.bulletData.useGravity;
        bulletImpactVFX = this.bulletData.impactVFX;
        animation.play(this.bulletData.bulletState, false, -1);
        // The root bone is matched to the object scale before the first advance, so the first
        // frame draws at the right size.
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.advance();
        isGrenadeBullet = bulletData.isGrenade;
        if (isGrenadeBullet) {
            applyGravity = true;
            gravity = 1.5f;
            movementSpeed = 0.1f;
            // Grenades replace the velocity set above with one computed for an arc to the target,
            // using gravity 1.5 and speed 0.1.
            velocity = BulletUtils.calculateProjectileVelocity(bulletData.targetX, bulletData.targetY, position.x, position.y, movementSpeed, gravity);
            currentHP = 1f;
        }
        colliderCollidedWith = null;
        // This must follow the grenade setup, because the simulation reads the final velocity,
        // gravity and speed.
        scaleDecrement = calculateScaleDecrement(bulletData);
        ignoreCollisions = this.bulletData.ignoreCollisions;
        maxVelocityY = 10f;
        damagedObject.clear();
        updateObjectBounds();
        // A fresh box is built on every initialize and starts on ignoreCollisions, so nothing is
        // hit before the bullet nears its target.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayerName("ignoreCollisions");
        hide = false;
        setRemove(false);
        // postInitialize runs last, after all per-shot state has been reset.
        postInitialize(bulletData);
    }

    @Override
    public void onBulletDie() {
        // Dropping the collision and hiding the bullet stops further hits and drawing.
        collision = null;
        hide = true;

        // The small blast appears at the impact bone only when no impact effect is configured and
        // the bullet overlaps the bullet-removal rectangle.
        if (bulletImpactVFX == 0 && impactVFXData == null && Utility.overlapsRect(this,PolygonMap.bulletRemoveRect))
            VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        if (colliderCollidedWith != null) {
            // With a death collider recorded, objects whose draw order does not exceed the
            // collider's position[2] are rejected.
            if (!(colliderCollidedWith.position[2] < otherGameObject.drawOrder)) return false;
            super.onCollision(otherGameObject);
        }
        return super.onCollision(otherGameObject);
    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onCollisionFirstHit(GameObject collidedObject) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onObstacleCollision(GameObject gameObject) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // Invalid or hidden bullets are not drawn; visible ones also get a debug outline of their
        // collision box.
        if (!invalid && !bulletData.isHidden) {
            SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, cameraOffset);
            collision.debugRender(polygonSpriteBatch, cameraOffset);
        }
    }

    @Override
    public void updateBullet() {
        if (!invalid) {
            if (applyGravity) {
                // Gravity is applied before moving, so this update's step already includes it.
                applyGravity();
            }
            if (isGrenadeBullet) {
                BulletUtils.moveWithVelocity(this, 1.0f);
            } else BulletUtils.moveInDirection(this);
            // Shrinking comes before the near-target check, and changeScale may kill the bullet
            // here.
            changeScale();
            checkIfNearTarget();
        } else {
            invalidCurrentNoOfFrames++;
            // The counter is at least 1 after the increment, so an invalid bullet is killed on its
            // first update after becoming invalid.
            if (invalidCurrentNoOfFrames > 0) {
                killBullet();
            }
        }
        // The root bone follows the object scale on every update, including invalid ones.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

    }


}
