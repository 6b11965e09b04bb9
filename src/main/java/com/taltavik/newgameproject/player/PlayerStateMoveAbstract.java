/*
 * Provides the shared horizontal movement for walking-type states. Each computeNextState zeroes
 * the target speed and sets it again only while left or right is held. It then eases velocity.x
 * toward that target and moves the position. Subclasses call it first and go on to their own
 * logic, because it always returns null.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;

public abstract class PlayerStateMoveAbstract extends PlayerState {
    public float targetSpeed;
    public float acceleration = 0.2f;
    public boolean exiting = false;

    @Override
    public void dispose() {
        if (exiting) return;
        exiting = true;

        super.dispose();
        exiting = false;
    }

    @Override
    public PlayerState computeNextState() {
        // The target is zeroed every frame, so releasing both directions makes the velocity ease
        // toward zero instead of holding speed.
        resetTargetSpeed();

        updateFacing();
        applyVelocity();
        return null;
    }

    /// Eases the horizontal velocity toward the given speed
    public float smoothSpeed(float speed) {
        if (speed == 0.0f) return Utility.lerpToZero(player.velocity.x, acceleration);
        return Utility.lerp(player.velocity.x, speed, acceleration);
    }

    public void applyVelocity() {
        player.velocity.x = smoothSpeed(targetSpeed);

        // velocity.x works as a speed and movingDirection carries the sign, so a speed of 3 facing
        // left moves the position by -3.
        player.position.x += player.velocity.x * player.movingDirection;
    }

    public void updateFacing() {
        if (player.horizontalBlocked) return;

        if (player.leftHeld) {
            player.facingDirection = -1;
            player.movingDirection = -1;
            computeTargetSpeed();
        }
        // Right is checked after left, so holding both ends facing right.
        if (player.rightHeld) {
            player.facingDirection = 1;
            player.movingDirection = 1;
            computeTargetSpeed();
        }
    }

    public void computeTargetSpeed() {
        // The slope scales the speed by the cosine: a 60-degree slope gives half of runSpeed, and
        // flat ground gives the full speed.
        targetSpeed = Player.runSpeed * Utility.cosDeg(player.slopeAngle);
    }

    public void resetTargetSpeed() {
        targetSpeed = 0;
    }
}
