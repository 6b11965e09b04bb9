/*
 * Flip state, id 7. Entry records the previous state's id and plays FLIP once; event 4 blocks
 * horizontal movement and event 5 reverses facing and moving direction. Each computeNextState
 * removes any shield effect and gives the base class first choice. After the animation ends it
 * returns the regular move or stand state. Target speed and facing updates are emptied, so the
 * base class does not recompute them during the flip.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateFlip extends PlayerStateMoveAbstract
{
    public static PlayerStateFlip instance;
    public boolean isDisposing5 = false;
    /**
     * Id of the state the flip was entered from, recorded in onEnter.
     */
    public int previousStateId;
    public boolean animationFinished;


    public PlayerStateFlip() {
        stateId = 7;
    }

    public static void releasePlayer() {
        if(instance != null)
            instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateFlip getInstance()
    {
        if (instance == null) {
            instance = new PlayerStateFlip();
        }
        return instance;
    }

    @Override
    public void dispose()
    {
        if(isDisposing5) return;
        isDisposing5 = true;

        super.dispose();


        isDisposing5 = false;
    }

    @Override
    public void onAnimationEnd(int id) {
        // Any animation end sets the flag, not only FLIP's; onEnter clears it again on each entry.
        animationFinished = true;
    }

    @Override
    public void onAnimationEvent(int id, float val, String label) {
        if (id == 4) {
            player.blockHorizontalMovement();
        }
        else if (id == 5) {
            // Both are negated together, so their relation holds: facing 1 and moving 1 become -1
            // and -1.
            player.facingDirection = -player.facingDirection;
            player.movingDirection = -player.movingDirection;
        }
        return;
    }

    @Override
    public void onEnter(PlayerState prevState) {
        previousStateId = prevState.stateId;
        player.animation.play(Constants.Player.FLIP, false, 1);
        animationFinished = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public PlayerState computeNextState() {
        // The shield is flagged for removal on every evaluation during the flip, before any
        // transition is chosen.
        if (player.shieldEffect != null) {
            player.shieldEffect.setRemove(true);
        }

        PlayerState move = super.computeNextState();
        if (move != null) return move;

        return getFollowUpState();
    }

    public PlayerState getFollowUpState() {
        if (animationFinished) {
            // getMoveState picks running or a stand variant from the current inputs.
            return PlayerState.getMoveState();
        }
        return null;
    }

    @Override
    public void computeTargetSpeed() {
    }

    @Override
    public void updateFacing() {
    }
}
