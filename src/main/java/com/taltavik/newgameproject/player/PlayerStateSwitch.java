/*
 * Player state that plays the switch animation once and then hands control back to the move state.
 * onEnter starts the clip and clears switchRequested, onAnimationEnd sets it, and the next
 * computeNextState turns it into a transition.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateSwitch extends PlayerState {
    public static PlayerStateSwitch instance;
    public boolean switchRequested;

    public static void releasePlayer() {
        if (instance != null) {
            instance.dispose();
        }

        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public PlayerStateSwitch() {
        stateId = 19;
    }

    public static PlayerStateSwitch getInstance() {
        if (instance == null) {
            instance = new PlayerStateSwitch();
        }
        return instance;
    }

    @Override
    public void onAnimationEnd(int animationID) {
        // Any animation end counts here, not only the end of the switch clip.
        switchRequested = true;
    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String animationEvent) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.animation.play(Constants.Player.SWITCH, false, 1);
        // Reset on every entry, so a flag left over from an earlier switch cannot end this one
        // early.
        switchRequested = false;
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState computeNextState() {
        return chooseNextState();
    }

    public PlayerState chooseNextState() {
        // Returns null, which means stay, until the animation has ended.
        if (switchRequested) {
            return PlayerState.getMoveState();
        }
        return null;
    }


    public boolean exiting = false;

    @Override
    public void dispose() {
        if (exiting) return;
        exiting = true;
        super.dispose();
        exiting = false;
    }

}
