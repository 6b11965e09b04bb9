/*
 * Drives the player on the hover board. The inherited move logic steers, and an animation is
 * picked every frame from up, shoot and auto-move. Moving forward asks for a flip instead of
 * turning. The state leaves for flip, for stand once horizontal speed is zero, or for lie when
 * down alone is held on the ground. While moving or shooting flat, the current ground distance is
 * recorded as the reference offset.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateMoveHoverBoard extends PlayerStateMoveAbstract {
    public boolean flipRequested;
    public boolean exiting9 = false;

    public static PlayerStateMoveHoverBoard instance = null;

    ///Singleton class, acessable by getInstance().
    public PlayerStateMoveHoverBoard() {
        stateId = 17;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateMoveHoverBoard getInstance() {
        if (instance == null) instance = new PlayerStateMoveHoverBoard();
        return instance;
    }

    private void playHoverAnimation() {
        // Up counts only with no direction held; up and shoot together give the up-shoot pose.
        if (player.upHeld && !player.leftHeld && !player.rightHeld) {
            if (player.shootHeld) {
                player.animation.play(Constants.Player.BOARD_UP_SHOOT, false, -1);
            } else {
                player.animation.play(Constants.Player.BOARD_UP, false, -1);
            }
            return;
        }

        if (player.shootHeld) {
            player.animation.play(Constants.Player.BOARD_SHOOT, false, -1);
            return;
        }

        playMoveAnimation();
    }

    @Override
    public void dispose() {
        if (exiting9) return;
        exiting9 = true;

        super.dispose();
        exiting9 = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        // Shoot animations fall back to their non-shooting pose when they end; the next frame's
        // playHoverAnimation chooses again from the held input.
        if (animId == Constants.Player.BOARD_SHOOT) {
            playMoveAnimation();
        }
        if (animId == Constants.Player.BOARD_UP_SHOOT) {
            player.animation.play(Constants.Player.BOARD_UP, false, -1);
        }

    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
        if (id == 10 || id == 11) player.handleAnimationEvent(id, frame, name);
    }

    @Override
    public void onEnter(PlayerState from) {
        flipRequested = false;
    }

    @Override
    public void onExit(PlayerState to) {
    }

    @Override
    public PlayerState computeNextState() {
        PlayerState playerState = super.computeNextState();
        if (playerState != null) return playerState;

        playHoverAnimation();
        player.updateGunRotation();

        // Only the flat shoot and move animations update referenceGroundOffset; the up poses leave
        // it unchanged.
        if (player.animation.animationId == Constants.Player.BOARD_SHOOT || player.animation.animationId == Constants.Player.BOARD_MOVE || player.animation.animationId == Constants.Player.BOARD_MOVE_AUTO) {
            player.referenceGroundOffset = player.groundDistance;
        }
        return nextState();
    }

    @Override
    public void updateFacing() {
        // A forward move sets flipRequested and skips the facing and target-speed update, so the
        // speed eases toward zero for that frame.
        if (player.isMovingForward()) {
            flipRequested = true;
            return;
        }
        super.updateFacing();
    }

    public PlayerState nextState() {
        // A flip request wins over every other exit. Stand needs velocity.x to be exactly 0, not
        // merely small.
        if (flipRequested) return PlayerStateFlip.getInstance();
        if (player.velocity.x == 0) return PlayerState.getStandState();

        // Lying needs down as the only direction held while on the ground; in midair the board
        // state continues.
        if (player.downHeld && !player.leftHeld && !player.rightHeld && player.isOnGround)

            return PlayerStateLie.getInstance();
        return null;
    }

    public final void playMoveAnimation() {
        if (player.autoMove) {
            player.animation.play(Constants.Player.BOARD_MOVE_AUTO, false, -1);
        } else {
            player.animation.play(Constants.Player.BOARD_MOVE, false, -1);
        }
    }
}
