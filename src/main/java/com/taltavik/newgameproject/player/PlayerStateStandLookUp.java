/*
 * Player state for standing while looking up, built like the look-down state: a lazily created
 * singleton with an idle timer started on entry and stopped on exit. Each update,
 * playLookUpAnimation chooses the clip from the down and shoot inputs, and chooseNextState then
 * returns a new state or null to stay.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;

public class PlayerStateStandLookUp extends PlayerState {
    public static PlayerStateStandLookUp instance;
    public Timer timer;

    /**
     * Calls dispose on the existing instance first, whereas clearPlayer drops the reference
     * without disposing the timer.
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

    public static PlayerStateStandLookUp getInstance() {
        if (instance == null) {
            instance = new PlayerStateStandLookUp();
        }
        return instance;
    }

    public PlayerStateStandLookUp() {
        stateId = 23;
        timer = new Timer(Player.timeToIdle);
    }

    @Override
    public void onAnimationEnd(int animationID) {

    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String animationEvent) {
        // Events 10 and 11 go to the player's shared handler, and nothing else is acted on here.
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
        playLookUpAnimation();
        // Look-down clips are played here only while down is held, and when one is current the
        // present ground distance becomes the reference offset.
        if (player.animation.animationId == Constants.Player.LOOK_DOWN||player.animation.animationId == Constants.Player.LOOK_DOWN_SHOOT){
            player.referenceGroundOffset = player.groundDistance;
        }
        return chooseNextState();
    }


    /**
     * A forward move is tested before left or right, so a flip wins over a run; leaving the
     * look-up pose with no other input goes back through PlayerState.getMoveState.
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


        if (!player.lookUp) {
            return PlayerState.getMoveState();
        }
        return null;
    }

//-----------End of state switching logic------------//

//-----------Animation decision functions------------//

    public boolean isMovingOrHovering() {
        return player.rightHeld || player.leftHeld;
    }

    private void playLookUpAnimation() {
        // Down overrides the look-up pose within this state, and down or shoot calls play on the
        // idle timer again.
        if(player.downHeld){
            if (player.shootHeld) {
                player.animation.play(Constants.Player.LOOK_DOWN_SHOOT, false, -1);
            } else {
                player.animation.play(Constants.Player.LOOK_DOWN, false, -1);
            }
            timer.play();
        }
        else if(player.shootHeld) {
            player.animation.play(Constants.Player.LOOK_UP_SHOOT, false, -1);
            timer.play();
        } else {
            player.animation.play(Constants.Player.LOOK_UP, false, -1);
        }
    }

    public boolean exiting = false;
    @Override
    public void dispose() {
        // The exiting flag makes a nested dispose call return at once.
        if (exiting) return;
        exiting = true;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        super.dispose();
        exiting = false;
    }
}
