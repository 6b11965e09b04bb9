/*
 * Holds the player under an open parachute. Each frame it syncs the parachute to the player and
 * replays the parachute animation before the inherited horizontal movement runs. Horizontal speed
 * comes from Player.horizontalVelocity instead of the run speed. Its own nextState never returns a
 * state, so leaving depends on calls from outside this state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;

public class PlayerStateParachute extends PlayerStateMoveAbstract {

    public static PlayerStateParachute instance = null;
    public boolean exiting10 = false;

    ///Singleton class, acessable by getInstance().
    public PlayerStateParachute() {
        stateId = 22;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateParachute getInstance() {
        if (instance == null) instance = new PlayerStateParachute();
        return instance;
    }

    @Override
    public void dispose() {
        if (exiting10) return;
        exiting10 = true;

        super.dispose();
        exiting10 = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
        if (id == 10 || id == 11) player.handleAnimationEvent(id, frame, name);
    }

    @Override
    public void onEnter(PlayerState from) {
        // Entry passes true as the second play argument; the per-frame calls pass false.
        player.animation.play(Constants.Player.PARACHUTE, true, -1);
    }

    @Override
    public void onExit(PlayerState to) {

    }

    @Override
    public PlayerState computeNextState() {
        // The sync happens before this frame's movement, so the parachute follows the position
        // from the previous frame.
        player.syncParachutePosition();
        playParachuteAnimation();

        PlayerState playerState = super.computeNextState();
        if (playerState != null) return playerState;

        return nextState();
    }

    @Override
    public void computeTargetSpeed() {
        // As in walking, the slope cosine scales the speed: on flat ground the target equals
        // horizontalVelocity.
        targetSpeed = Player.horizontalVelocity*Utility.cosDeg(player.slopeAngle);
    }

    private void playParachuteAnimation() {
        // Every branch, with up, down or neither held, plays the same PARACHUTE animation.
        if (!player.upHeld && !player.lookUp) {
            if (player.downHeld || player.lookDown) {
                player.animation.play(Constants.Player.PARACHUTE, false, -1);
            } else {
                player.animation.play(Constants.Player.PARACHUTE, false, -1);
            }
        } else {
            player.animation.play(Constants.Player.PARACHUTE, false, -1);
        }
    }

    public PlayerState nextState() {
        // Always null, so this state is left only through another changeState call.
        return null;
    }
}
