/*
 * Standing player state. Each update it replays a stand or stand-shoot animation unless a reload
 * is pending or the reaction animation is playing. It turns the player around when isMovingForward
 * is true and down is not held, and it updates gun rotation and ground offset for the stand and
 * shoot animations. A shoot animation that ends while an auto reload is due or the clip is empty
 * sets inputPending, which checkExit turns into a reload. checkExit also leads to run or
 * hoverboard movement, lie, fall, or idle once the idle timer fires while the camera is unlocked.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;

public class PlayerStateStand extends PlayerState {
    public static PlayerStateStand instance;

    public Timer idleTimer;
    /**
     * Set when a shoot animation ends with a reload due; it blocks stand replays and makes
     * checkExit return reload, and it is cleared on entry.
     */
    public boolean inputPending;
    public boolean updating = false;

    public PlayerStateStand() {
        stateId = 2;
        // The idle delay comes from Player.timeToIdle; checkExit advances the timer and onExit
        // stops it.
        idleTimer = new Timer(Player.timeToIdle);
    }

    public static void releasePlayer(){
        if(instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer(){
        instance = null;
    }

    public static void resetInstance() {
        instance = null;
    }

    public static PlayerStateStand getInstance() {
        if (instance == null) {
            instance = new PlayerStateStand();
        }
        return instance;
    }

    private void playStandAnimation() {
        if(player.autoMove)
            player.animation.play(Constants.Player.STAND_AUTO_MOVE, false, -1);
        else
            player.animation.play(Constants.Player.STAND, false, -1);
        player.attachGunSlots(PlayerInventory.currentGun,PlayerInventory.currentGun.abilityName);
    }

    @Override
    public void dispose() {
        if (updating) {
            return;
        }
        updating = true;
        // The null check lets dispose run more than once, because the timer is nulled after its
        // first disposal.
        if (idleTimer != null) {
            idleTimer.dispose();
        }
        idleTimer = null;
        super.dispose();
        updating = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == Constants.Player.STAND_REACTION) {
            playStand(true, true);
        } else if ((player.shouldAutoReload() || PlayerInventory.currentGun.ammoInClip == 0) && isShootAnimation()) {
            if(PlayerInventory.currentGun.ammoInClip == 0){
                // With an empty clip the shoot input is released as well as the reload being
                // queued.
                player.shootHeld = false;
            }
            inputPending = true;
        } else {
            playStand(true, true);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float eventTime, String eventName) {
        if(eventId == 10 || eventId == 11){
            player.handleAnimationEvent(eventId,eventTime,eventName);
        }

    }

    @Override
    public void onEnter(PlayerState lastState) {
        if (lastState.stateId == 9) {
            player.animation.advance();
            player.animation.advance();
        }
        inputPending = false;
        // Records the facing direction at entry in savedFacing.
        player.savedFacing = player.facingDirection;
    }

    @Override
    public void onExit(PlayerState nextState) {
        idleTimer.stop();
    }

    @Override
    public void onAnimationStart(int animId) {
        switch (animId) {
            // Start callback 620 replaces the current animation with a one-shot reaction, and its
            // end brings back the stand loop.
            case 620:
                player.animation.play(Constants.Player.STAND_REACTION, false, 1);
                break;
        }
    }

    @Override
    public PlayerState computeNextState() {
        if (!inputPending && player.animation.animationId != Constants.Player.STAND_REACTION) {
            // forceStand false leaves a playing shoot animation to finish when shoot is released,
            // so its end callback chooses between reload and stand; looping is true only while a
            // stand animation is current.
            playStand(false, isStandAnimation());
        }

        if(player.isMovingForward() && !player.downHeld){
            // Facing and moving direction flip together, so the two stay in agreement after the
            // turn.
            player.facingDirection = -player.facingDirection;
            player.movingDirection = -player.movingDirection;
        }
        if(player.animation.animationId == Constants.Player.STAND || player.animation.animationId == Constants.Player.STAND_AUTO_MOVE) {
            player.resetRotator();
            player.referenceGroundOffset = player.groundDistance;
        }
        else if (player.animation.animationId == Constants.Player.STAND_SHOOT || player.animation.animationId == Constants.Player.STAND_SHOOT_UP)
        {
           player.updateGunRotation();
            player.referenceGroundOffset = player.groundDistance;
        }
        return checkExit();
    }

    public PlayerState checkExit() {
        // Movement is checked before every other exit, and a non-null hoverBoard picks the
        // hoverboard state over run.
        if (isMoving() && !player.horizontalBlocked && !player.downHeld) {
            return (player.hoverBoard == null) ? PlayerStateRun.getInstance() : PlayerStateMoveHoverBoard.getInstance();
        }
        if (player.downHeld && player.isOnGround) {
            return PlayerStateLie.getInstance();
        }
        else if (!player.isOnGround) {
            return PlayerStateFall.getInstance();
        } else if (inputPending) {
            return PlayerStateReload.getInstance();
        } else if (!CameraController.isLocked() && this.idleTimer.update() && !player.downHeld) {
            return PlayerStateIdle.getInstance();
        }

        return null;
    }

    public boolean isShootAnimation() {
        return player.animation.animationId == Constants.Player.STAND_SHOOT_UP || player.animation.animationId == Constants.Player.STAND_SHOOT;
    }

    public boolean isStandAnimation() {
        return player.animation.animationId == Constants.Player.STAND_AUTO_MOVE || player.animation.animationId == Constants.Player.STAND;
    }

    public boolean isMoving() {
        return player.rightHeld || player.leftHeld;
    }

    /**
     * Priority order: shoot-up when the aim is in range, then plain shoot, then stand when forced
     * or when no shoot animation is playing; otherwise a finishing shoot animation is left alone.
     */
    public final void playAnimation(boolean forceStand, boolean looping) {
        if (player.shootHeld && isAimInRange()) {
            player.animation.play(Constants.Player.STAND_SHOOT_UP, looping, 1);
            player.attachGunSlots(PlayerInventory.currentGun,PlayerInventory.currentGun.backSprite);
        } else if (player.shootHeld) {
            player.animation.play(Constants.Player.STAND_SHOOT, looping, 1);
            player.attachGunSlots(PlayerInventory.currentGun,PlayerInventory.currentGun.backSprite);
        } else if (forceStand) {
            playStandAnimation();
        } else if (!isShootAnimation()) {
            playStandAnimation();
        }
    }

    public final void playStand(boolean forceStand, boolean looping) {
        playAnimation(forceStand, looping);
    }

    public final boolean isAimInRange() {
        // Guns of category 5 never use the upward shot.
        if (PlayerInventory.currentGun.category == 5) {
            return false;
        }
        // A zero coordinate on either axis counts as having no aim target.
        if (player.aimTargetX == 0 || player.aimTargetY == 0) {
            return false;
        }
        double angle = Utility.negatedAngle(player.position.x, player.position.y,
                player.aimTargetX, player.aimTargetY);
        // Only angles strictly between 20 and 160 count, so 90 is in range while 10 or 170 are
        // not.
        return angle > 20 && angle < 160;
    }
}
