/*
 * Runs the jump. On entry it picks a start animation from riding, the previous state and the gun
 * category, plays a random jump sound, counts the jump and sets an upward velocity. While airborne
 * the inherited move logic steers horizontally and shooting is allowed. Touching ground leaves the
 * state for ride or land. The previous state id is kept on entry because later effects, shooting
 * and the vertical push depend on it.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class PlayerStateJump extends PlayerStateMoveAbstract {
    public int previousStateId;
    public boolean exiting7 = false;

    public static PlayerStateJump instance = null;

    /// Singleton class, acessable by getInstance().
    public PlayerStateJump() {
        stateId = 4;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateJump getInstance() {
        if (instance == null) instance = new PlayerStateJump();
        return instance;
    }

    @Override
    public void dispose() {
        if (exiting7) return;
        exiting7 = true;

        super.dispose();
        exiting7 = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == Constants.Player.JUMP_START) {
            player.animation.play(Constants.Player.JUMP_LOOP, false, -1);
            return;
        }

        if (animId == Constants.Player.JUMP_START_ALT) {
            player.animation.play(Constants.Player.JUMP_LOOP_ALT, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
        if (id == 169) {
            // For event 169 a dust effect spawns at the feet, unless the jump began from state id
            // 5 or this is a dev build. It is the standing effect when velocity.x is exactly 0;
            // otherwise it is the forward one, mirrored when facingDirection is not 1.
            if (previousStateId != 5 && !Game.isDevBuild) {
                if (player.velocity.x == 0) {
                    VFX.createVFX(VFX.PLAYER_JUMP_STAND, player.position.x, player.bottom, 1, player);
                } else {
                    VFX.createVFX(VFX.PLAYER_JUMP_FORWARD, player.position.x, player.bottom, false, 1, 0, 1, player.facingDirection != 1, player);
                }
            }
        }
    }

    @Override
    public void onEnter(PlayerState from) {

        // The sound id is drawn from the range 351 to 353 before the animation is chosen and is
        // played after it.
        int id = PlatformService.randomIntRange(351, 353);

        previousStateId = from.stateId;

        if (ViewGameplay.player.riding) {
            player.animation.play(PlayerStateRide.rideIdleAnim, false, -1);
        } else {
            // Id 4 is this state's own id, so a jump started while already jumping goes straight
            // to the loop instead of the start animation.
            if (previousStateId == 4) {
                player.animation.play(Constants.Player.JUMP_LOOP, false, -1);
            } else {
                if (PlayerInventory.currentGun.category == 4) {
                    player.animation.play(Constants.Player.JUMP_WEAPON_TYPE_4, false, 1);
                } else {
                    playJumpAnimation();
                }
            }
        }

        SoundManager.playSimple(id, false);

        // With Debug.infiniteJumps set the count never grows.
        if (!Debug.infiniteJumps) player.jumpCount++;

        player.isOnGround = false;

        /// no upward push when coming from the parachute state
        if (previousStateId != 22) {
            // A negative y velocity pushes upward. For example, a jumpHeight of 12 gives
            // velocity.y = -12. Id 22 is the parachute state's id.
            player.velocity.y = -Player.jumpHeight;
        }
    }

    @Override
    public void onExit(PlayerState to) {
        // Leaving the jump always clears invulnerability, whatever the next state is.
        player.invulnerable = false;
    }

    @Override
    public PlayerState computeNextState() {
        PlayerState playerState = super.computeNextState();
        if (playerState != null) return playerState;

        // Shooting waits on the inherited movement step. It is skipped while riding or when the
        // jump began from state id 30.
        if (previousStateId != 30 && player.shootHeld && !player.riding) {
            player.shootFromDefaultBone();
        }

        return nextState();
    }

    public PlayerState nextState() {
        // Landing goes to the ride state while riding and to the land state otherwise.
        if (player.isOnGround) {
            if(player.riding)return PlayerStateRide.getInstance();
            return PlayerStateLand.getInstance();
        }
        return null;
    }

    public final void playJumpAnimation() {
        int select = PlatformService.randomIntBelow(2);
        if (select == 0) {
            player.animation.play(Constants.Player.JUMP_START, false, 1);
        } else {
            player.animation.play(Constants.Player.JUMP_START_ALT, false, 1);
        }
    }
}
