/*
 * Handles the player's death. On entry it resets the combo, zeroes HP, detaches any parachute,
 * plays one of two death animations and throws the player relative to the killer. When the
 * animation ends, or on the first computeNextState while riding, handleRespawn runs the death
 * handling and respawns if lives remain, possibly through the reset screen. getInstance shares one
 * lazily created instance, so setDeathInfo must set killer, cause and camera follow before each
 * entry. Facing and target-speed updates from PlayerStateMoveAbstract apply only while riding.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class PlayerStateDie extends PlayerStateMoveAbstract
{
    public static PlayerStateDie instance;
    /**
     * Set by setDeathInfo and used for the throw direction; onExit drops the reference and dispose
     * deallocates it.
     */
    public Entity killer;
    public int deathCause;
    public boolean followCamera;
    /**
     * Copied from player.autoMove on entry; when true, respawnPlayer puts the player back at
     * savedX before respawning.
     */
    public boolean restorePosition;
    public float savedX;
    public boolean deathSoundPlayed;
    /**
     * Keeps the riding path in computeNextState from calling handleRespawn on every evaluation.
     */
    public boolean respawnHandled;
    public boolean isDisposing2 = false;

    public PlayerStateDie() {
        stateId = 8;
    }

    public static void releasePlayer() {
        if(instance != null)
            instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateDie getInstance()
    {
        if (instance == null) {
            instance = new PlayerStateDie();
        }
        return instance;
    }

    public void setDeathInfo(Entity killer, int deathCause, boolean followCamera) {
        this.killer = killer;
        this.deathCause = deathCause;
        this.followCamera = followCamera;
    }

    @Override
    public void dispose()
    {
        if(isDisposing2) return;
        isDisposing2 = true;

        if(killer != null)
            killer._deallocateClass();
        killer = null;

        super.dispose();


        isDisposing2 = false;
    }

    public void playDeathAnimation() {
        if (!player.riding) {
            // Read before the death animation replaces the current one, so it reflects the pose
            // the player died in.
            final boolean shootingAnim = player.isFiringAnim();

            if (shootingAnim) {
                player.adjustGroundOffset();
            }

            if (PlatformService.randomIntBelow(2) == 0) {
                player.animation.play(Constants.Player.DIE_1, false, 1);
            }
            else {
                player.animation.play(Constants.Player.DIE_2, false, 1);
            }

            if (shootingAnim) {
                // Two updates advance the new death animation at once, and the collision bounds
                // are refreshed to match the changed pose.
                player.animation.update();
                player.animation.update();

                player.collision.updateBounds();
            }
        }
    }

    @Override
    public void onAnimationEnd(int id) {
        handleRespawn();
    }


    @Override
    public void onAnimationEvent(int id, float val, String label) {
        // deathSoundPlayed, cleared on entry, limits each death to one sound even if this event
        // repeats.
        if (id == 169 && !deathSoundPlayed) {
            deathSoundPlayed = true;
            SoundManager.playSimple(PlatformService.randomIntRange(361, 363), false);

        }
    }

    @Override
    public void onEnter(PlayerState prevState) {
        ComboManager.resetCombo();

        this.restorePosition = player.autoMove;
        // Recorded before the throw below moves the player.
        this.savedX = player.position.x;
        this.deathSoundPlayed = false;
        player.currentHP = 0;
        player.incomingBullet = null;

        playDeathAnimation();
        // Reset after the animation starts, so the riding path can trigger exactly one respawn.
        respawnHandled = false;

        if (player.parachute != null) {
            player.detachParachute();
            // The parachute is removed now and flagged to come back on respawn.
            player.parachuteOnRespawn = true;
        }

        if (!player.riding) {
            targetSpeed = 0;
            player.velocity.x = 0;
        }

        acceleration = 0.05f;

        // Playing a death animation means the player is not riding, so only then is the player
        // thrown. For example, a bullet moving right gives movingDirection 1 and facingDirection
        // -1: the player is pushed along its path while facing where it came from.
        if (player.animation.animationId == Constants.Player.DIE_1 || player.animation.animationId == Constants.Player.DIE_2) {
            player.movingDirection = getDirectionOf(killer);
            player.facingDirection = -player.movingDirection;
            player.velocity.x = Player.dieSpeed;
            targetSpeed = 0;
        }
        // The camera is locked only if it is not already locked, and cameraResetPending records
        // that this death took the lock.
        if (followCamera && !CameraController.isLocked()) {
            player.cameraResetPending = true;
            CameraController.setLocked(true);
        }
    }

    @Override
    public void onExit(PlayerState nextState) {
        killer = null;
    }

    @Override
    public PlayerState computeNextState() {
        PlayerState move = super.computeNextState();
        if (move != null) return move;

        // While riding no death animation is started, so the respawn runs here, once.
        if(player.riding && !respawnHandled){
            handleRespawn();
            respawnHandled = true;
        }


        return getDeathFollowUpState();
    }

    /**
     * Returns null here; it is the hook computeNextState uses to leave the death state.
     */
    public PlayerState getDeathFollowUpState() {
        return null;
    }

    //only handle vehicle
    @Override
    public void updateFacing() {
        if(player.riding)
            super.updateFacing();
    }

    //only handle vehicle
    @Override
    public void resetTargetSpeed()
    {
        if(player.riding)
            super.resetTargetSpeed();
    }

    public final int getDirectionOf(Entity obj) {
        // Without a killer the player moves opposite to its facing; a bullet gives the sign of its
        // x velocity; any other killer is cast to GameObject and its moving direction is used.
        if (obj == null) {
            return -player.facingDirection;
        }

        if (obj.isBullet) {
            return Utility.sign(obj.velocity.x);
        }

        return ((GameObject) obj).movingDirection;
    }

    public final void handleRespawn() {
        // Nothing happens while a drop pod is still dropping.
        if (player.dropPod == null || !player.dropPod.isDropping) {
            if (!player.riding)
                player.blockHorizontalMovement();
            player.blinkHidden = true;
            player.onPlayerDeath();
            // The check follows onPlayerDeath, so it sees whatever lives count that call leaves.
            if (PlayerProfile.getCurrentLives() > 0) {

                // With showPlayerDieAd set, the reset screen is shown instead of an immediate
                // respawn.
                if(Game.showPlayerDieAd) {
                    ViewGameplay.switchScreen(ViewGameplay.resetScreen);
                } else {
                    respawnPlayer();
                }
            }

        }
    }

    public void respawnPlayer() {
        // Lives are checked again because this public method can also be called on its own.
        if (PlayerProfile.getCurrentLives() > 0) {
            player.blinkHidden = true;
            if (restorePosition)
            {
                player.position.x = savedX;
            }
            player.respawnAtSpawnPoint(Respawner.computeSpawnPoint());
            player.animation.update();
        }
    }
}
