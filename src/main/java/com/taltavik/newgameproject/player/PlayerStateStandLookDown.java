/*
 * Player state for standing while looking down, kept as a lazily created singleton that the state
 * machine asks for a next state on each update. An idle timer built from Player.timeToIdle starts
 * on entry and stops on exit. computeNextState picks a clip from the up and shoot inputs, records
 * the ground distance while a look-down clip is current, then applies chooseNextState, where null
 * means stay.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;

public class PlayerStateStandLookDown extends PlayerState {
    public static PlayerStateStandLookDown instance;
    public Timer timer;

    /**
     * Disposes the shared instance before dropping it; clearPlayer only drops the reference, and
     * getInstance builds a fresh one either way.
     */
    public static void releasePlayer() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateStandLookDown getInstance() {
        if (instance == null) {
            instance = new PlayerStateStandLookDown();
        }
        return instance;
    }

    public PlayerStateStandLookDown() {
        stateId = 18;
        timer = new Timer(Player.timeToIdle);
    }

    @Override
    public void onAnimationEnd(int animationID) {

    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String animationEvent) {

        // Only events 10 and 11 are passed on to the player; every other event is ignored in this
        // state.
        switch (eventID) {
            case 10:
            case 11:
                player.handleAnimationEvent(eventID, animationTime, animationEvent);
                break;
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        timer.play();
    }

    @Override
    public void onExit(PlayerState nextState) {
        timer.stop();
    }

    @Override
    public PlayerState computeNextState() {
        playLookDownAnimation();
        // Checked after the play call, so the clip chosen on this update decides whether the
        // reference ground offset is refreshed.
        if (player.animation.animationId == Constants.Player.LOOK_DOWN||player.animation.animationId == Constants.Player.LOOK_DOWN_SHOOT){
            player.referenceGroundOffset = player.groundDistance;
        }
        return chooseNextState();
    }


    /**
     * Checks run in priority order: forward movement without an attached hoverboard flips, left or
     * right runs or moves the hoverboard depending on whether one exists, down on the ground lies,
     * and letting go of look down returns to the move state.
     */
    public PlayerState chooseNextState() {
        if (player.isMovingForward()&&!player.hoverBoardAttached){
            return PlayerStateFlip.getInstance();
        }
        if (isMovingOrHovering()) {
            if(player.hoverBoard==null) {
                return PlayerStateRun.getInstance();
            }
            else
            {
                return PlayerStateMoveHoverBoard.getInstance();
            }

        }

        if (player.downHeld && player.isOnGround) {
            return PlayerStateLie.getInstance();
        }

        if (!player.lookDown) {
            return PlayerState.getMoveState();
        }
        return null;
    }

    //-----------End of state switching logic------------//

    //-----------Animation decision functions---------------//

    public boolean isMovingOrHovering() {
        return player.rightHeld || player.leftHeld;
    }

    private void playLookDownAnimation() {
        if (player.upHeld) {
            if (player.shootHeld) {
                player.animation.play(Constants.Player.LOOK_UP_SHOOT, false, -1);
            } else {
                player.animation.play(Constants.Player.LOOK_UP, false, -1);
            }
            // Up or shoot input calls play on the idle timer again, while plain look down leaves
            // the timer as it is.
            timer.play();
        } else if (player.shootHeld) {
            player.animation.play(Constants.Player.LOOK_DOWN_SHOOT, false, -1);
            timer.play();
        } else {
            player.animation.play(Constants.Player.LOOK_DOWN, false, -1);
        }
    }

    public boolean exiting = false;
    @Override
    public void dispose() {
        // Guards against re-entry while super.dispose runs, and the timer is nulled so a second
        // dispose skips it.
        if (exiting) {
            return;
        }
        exiting = true;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        super.dispose();
        exiting = false;
    }
}
