/*
 * Plays the landing after a fall or jump. On entry it spawns a landing effect at ground level and
 * picks a still or moving land animation from the held input. It stays until any animation ends
 * and then goes through getMoveState. Meanwhile the inherited move logic keeps horizontal steering
 * and shooting keeps working.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;

public class PlayerStateLand extends PlayerStateMoveAbstract {
    public boolean landPending;
    public boolean exiting8 = false;

    public static PlayerStateLand instance = null;

    ///Singleton class, acessable by getInstance().
    public PlayerStateLand() {
        stateId = 6;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateLand getInstance() {
        if (instance == null) instance = new PlayerStateLand();
        return instance;
    }

    private void playLandEffects() {
        boolean wasAiming = false;
        if (player.isFiringAnim()) {
            player.adjustGroundOffset();
            wasAiming = true;
        }

        // The still LAND plays when no direction is held, or when a hover board is attached, and
        // down is not held. Down or a direction otherwise gets a random moving land.
        if ((!isMoveInput() || player.hoverBoardAttached) && !player.downHeld) {
            player.animation.play(Constants.Player.LAND, false, 1);
        }else{
            playLandingAnimation();
        }

        // A landing that began in a firing animation advances the new animation five ticks at once
        // and then recomputes the collision bounds from that pose.
        if (wasAiming) {
            player.animation.update();
            player.animation.update();
            player.animation.update();
            player.animation.update();
            player.animation.update();
            player.collision.updateBounds();

        }
    }

    @Override
    public void dispose() {
        if (exiting8) return;
        exiting8 = true;

        super.dispose();
        exiting8 = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        // Any animation end, not only the land animation, allows the exit.
        landPending = true;
    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
        if (id == 10 || id == 11) player.handleAnimationEvent(id, frame, name);
    }

    @Override
    public void onEnter(PlayerState from) {

        // The effect spawns at position.y plus the ground distance, so it sits on the ground below
        // the player instead of at the player's origin.
        VFX.createVFX(VFX.PLAYER_LAND, player.position.x, player.position.y + player.getGroundDistance(), 1, player);

        playLandEffects();

        landPending = false;
    }

    @Override
    public void onExit(PlayerState to) {
    }

    @Override
    public PlayerState computeNextState() {
        PlayerState playerState = super.computeNextState();
        if (playerState != null) return playerState;

        // Shooting happens after the inherited horizontal movement for this frame.
        if (player.shootHeld) player.shootFromDefaultBone();

        return nextState();
    }

    public PlayerState nextState() {
        if (landPending){
            return getMoveState();
        }
        return null;
    }

    public boolean isMoveInput() {
        return player.rightHeld || player.leftHeld;
    }

    public final void playLandingAnimation() {
        int select = PlatformService.randomIntBelow(2);
        if (select == 0) player.animation.play(Constants.Player.LAND_MOVING, false, 1);
        else player.animation.play(Constants.Player.LAND_MOVING_ALT, false, 1);
    }
}
