/*
 * Drives a helicopter enemy that hovers at a fixed screen height and runs an integer `state`
 * machine inside a moving window of the screen. In state 6 it patrols until the player is in the
 * 30–70% band and `readyTimer` has run. State 2 then turns the turret toward the player; once
 * aimed and `cooldownTimer` fires, state 3 plays the drop animation. When that animation
 * completes, the turret is sent back toward `baseAngle` and the attack animation starts, which
 * returns to state 6. State 5 sweeps sideways dropping bomb bursts, and state 7 falls under
 * gravity.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class EnemyHelicopter extends Enemy {
    public Timer readyTimer;
    public int attackEventId;
    public Bone aimBone3;
    public Bone barrelBone;
    public float baseAngle;
    public Bone bombBone;
    public Bone auxBone;
    public int dropAnimation;
    public int attackAnimation;
    public boolean isDescending;
    public float angleToPlayer;


    public float maxX;
    public float minX;
    public static final Color redColor = new Color(1, 0, 0, 1); // Bright red


    public float currentAngle2;
    public float targetAngle2;
    public float rotationSpeed;
    public long lastShotTime;
    public long burstEndTime;
    public boolean isReadyToAttack;
    public int burstCount = 0;
    public Timer cooldownTimer = new Timer(1);
    public int state;
    public boolean isDeallocated3 = false;
    public Color tintColor;

    public EnemyHelicopter(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        readyTimer = new Timer(2);
        knockbackVelocity = new Point();

    }

    @Override
    public void handleCollision(GameObject gameObject) {
        // A dead helicopter with `canPlayerRide` set becomes the player's interact target when
        // touched by an object with ID 100, and ride controls are switched on.
        if (gameObject.ID == 100 && currentHP <= 0 && canPlayerRide) {
            ViewGameplay.player.interactEntity = this;
            ControllerManager.useEnterRideControls();
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, drawPoint);

        if (Debug.topLevelDebug) {
            // Debug view draws a yellow square at a probe point one collision width plus one
            // velocity step ahead, and a short vertical line half a width ahead.
            Bitmap.fillRect(polygonSpriteBatch, position.x + movingDirection * collision.getWidth() + movingDirection * velocity.x - drawPoint.x, position.y - drawPoint.y, 10, 10, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, position.x + movingDirection * collision.getWidth() * 0.5f - drawPoint.x, position.y + collision.getHeight() / 2 - drawPoint.y, position.x + movingDirection * collision.getWidth() * 0.5f - drawPoint.x, position.y + collision.getHeight() * 0.75f - drawPoint.y, 1, 255, 255, 0, 255);

        }
    }

    @Override
    public void updateEnemy() {
        updateTintFlash();
        if (isDescending == false) {
            // Unless descending, y is pinned each frame to 20% of the screen height below the
            // camera offset.
            position.y = PolygonMap.getInstance().paintOffset.y + GameManager.screenHeight * 0.2f;
        }
        // The patrol window moves with the camera. With offset x 1000 and width 800, minX is 1240
        // and maxX is 1560.
        maxX = PolygonMap.getInstance().paintOffset.x + GameManager.screenWidth * 0.7f;
        minX = PolygonMap.getInstance().paintOffset.x + GameManager.screenWidth * 0.3f;
        if (state == 5) {
            moveHorizontally();
            clampToBounds();
            fireBombBurst();
        } else if (state == 6) {
            if (!isReadyToAttack && readyTimer.update()) {
                isReadyToAttack = true;
            }
            boolean isPlayerInRange = isInBounds();
            if (!isPlayerInRange)
                patrol();
            if (isPlayerInRange && isReadyToAttack) {
                startAimingAttack();
            }

        } else if (state == 2) {
            rotateTurret();
            boolean isAimed = isNear(currentAngle2, targetAngle2);
            // The cooldown timer only advances while the turret is aimed, because && skips
            // update() otherwise.
            boolean isReadyToDrop = isAimed && cooldownTimer.update();
            if (isAimed && isReadyToDrop) {
                startDropAnimation();
            }

        } else if (state == 3) {
            rotateTurret();
            boolean isAimed = isNear(currentAngle2, targetAngle2);
            // Waits until the drop animation has finished and the attack animation is playing, and
            // the turret is back near the target.
            if (isAimed && animation.animationId == attackAnimation) {
                startAttack();
            }

        } else if (state == 7) {
            fallDown();
        }
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        animation.advance();
        collision.updateBounds();
    }

    public final boolean isNear(float current, float target) {
        // Angles count as aligned within 5 degrees, so 100 and 96 match but 100 and 95 don't.
        return Math.abs(current - target) < 5f;
    }

    public final boolean isInBounds() {
        return position.x > minX && position.x < maxX;
    }


    public void dropBomb() {
        if (isDescending == false) {
            // Bombs start at the head bone, move along the facing direction, and are drawn in
            // front of the helicopter; none drop while descending.
            bulletData.set(headBone.getWorldX(), headBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), 0, damage, false, drawOrder + 1);
            HelicopterBombBullet.spawn(bulletData);
        }

    }


    public final void rotateTurret() {
        // `rotationSpeed` is the lerp factor: 0.05 while aiming and on the way back, 0.01 during
        // the drop.
        currentAngle2 = Utility.lerp(currentAngle2, targetAngle2, rotationSpeed);
        aimBone3.setRotation(currentAngle2);
        barrelBone.setRotation(currentAngle2);
    }

    // Movement
    public void moveHorizontally() {
        position.x += velocity.x;
    }

    public void patrol() {
        // Direction only changes outside the window; inside it the last velocity continues.
        if (position.x < minX) {
            facingDirection = 1;
            velocity.x = movementSpeed;
        } else if (position.x > maxX) {
            facingDirection = -1;
            velocity.x = -movementSpeed;
        }
        moveHorizontally();
    }

    public void clampToBounds() {

        if (isDescending == false) {
            // The sweep in state 5 is bounded from 5% to 100% of the screen width from the camera
            // offset, and hitting a bound turns the helicopter around.
            float rightBound = PolygonMap.getInstance().paintOffset.x + GameManager.screenWidth;
            float leftBound = PolygonMap.getInstance().paintOffset.x + GameManager.screenWidth * 0.05f;
            if (position.x > rightBound) {
                position.x = rightBound;
                velocity.x = -movementSpeed;
                facingDirection = -1;
            } else if (position.x < leftBound) {
                position.x = leftBound;
                velocity.x = movementSpeed;
                facingDirection = 1;
            }
        }
    }


    public void startDropAnimation() {
        state = 3;
        animation.play(dropAnimation, false, 1);
        // During the drop the turret tilts 20 degrees past the aim and turns more slowly.
        targetAngle2 -= 20;
        rotationSpeed = 0.01f;
    }

    @Override
    public void onCustomAnimEvent(int eventId, float firingTime, String event) {
        if (eventId == 10)
            resetState();
    }

    public void startAttack() {
        state = 6;
        readyTimer.play();
        animation.play(attackAnimation, false, -1);
        isReadyToAttack = false;
    }

    public final void startAimingAttack() {
        faceTowardPlayer();
        state = 2;
        computeAimAngle();
        cooldownTimer.play();
    }

    @Override
    public void onAnimStateComplete(int animID) {
        // After the drop animation, the turret heads back to the angle it had before aiming.
        if (animID == attackEventId) {
            restartDeathTimer();
        } else if (animID == dropAnimation) {
            targetAngle2 = baseAngle;
            rotationSpeed = 0.05f;
            animation.play(attackAnimation, false, -1);
        }
    }

    public final void computeAimAngle() {
        Point point = new Point();
        point.x = aimBone3.getWorldX();
        point.y = aimBone3.getWorldY();
        // When facing right the angle is mirrored, so 30 becomes 150. A new Point is allocated on
        // each call.
        angleToPlayer = (float) Utility.negatedAngleBetween(point, ViewGameplay.player.rotatorPoint);
        baseAngle = aimBone3.getRotation();
        if (facingDirection == 1)
            angleToPlayer = 180 - Utility.normalizeAngle(angleToPlayer);
        targetAngle2 = angleToPlayer;
        rotationSpeed = 0.05f;
    }


    public final void resetState() {
    }

    // Bomb launching logic
    public final void fireBombBurst() {
        long currentTime = PlatformService.getCurrentTimeMillis();

        // Check if we need to start a new burst
        if (burstCount <= 0) {

            // The wait threshold is drawn again between 1000 and 2000 ms on every call, and a
            // burst holds 3 bombs.
            if (currentTime - burstEndTime >= PlatformService.randomIntRange(1000, 2000)) {
                burstCount = 3;

            }
        }

        // Shoot if in burst mode and 0.2s has passed
        if (burstCount > 0) {
            // Within a burst, bombs are at least 200 ms apart. After the third, `burstEndTime`
            // starts the next wait.
            if (currentTime - lastShotTime >= 200) {
                dropBomb();
                lastShotTime = currentTime;
                burstCount--;

                // When burst is finished, set cooldown start time
                if (burstCount <= 0) {
                    burstEndTime = currentTime;

                }
            }
        }
    }


    @Override
    public void _deallocateClass() {
        // The flag stops re-entry during the base cleanup and is reset so a later call runs again.
        if (isDeallocated3) return;
        isDeallocated3 = true;
        tintColor = null;
        if (readyTimer != null) readyTimer.dispose();
        readyTimer = null;
        aimBone3 = null;
        barrelBone = null;
        if (cooldownTimer != null) cooldownTimer.dispose();
        cooldownTimer = null;
        bombBone = null;
        auxBone = null;
        super._deallocateClass();
        isDeallocated3 = false;
    }


    public final void fallDown() {
        // Movement, gravity and ground snapping run only while descending and airborne; on
        // landing, vertical speed is set to zero.
        if (isDescending == true && !isOnGround) {
            moveHorizontally();
            EnemyUtils.applyGravity(this);
            EnemyUtils.updateGroundSnap(this);
            if (isOnGround)
                velocity.y = 0;
        }
    }

    @Override
    public void onAwake() {
        super.onAwake();
        faceTowardPlayer();
    }

}
