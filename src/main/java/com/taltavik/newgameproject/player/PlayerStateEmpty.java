/*
 * Placeholder player state with id -1. Entering it plays the EMPTY animation, and animation
 * callbacks are ignored. computeNextState defers to getFollowUpState, which returns null here.
 * getInstance creates one instance lazily; releasePlayer disposes and drops it, while clearPlayer
 * and resetInstance only drop it.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateEmpty extends PlayerState
{
    public static PlayerStateEmpty instance;
    public boolean isDisposing3 = false;

    public PlayerStateEmpty() {
        stateId = -1;
    }

    public static void releasePlayer() {
        if(instance != null)
            instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static void resetInstance() {
        instance = null;
    }

    public static PlayerStateEmpty getInstance()
    {
        if (instance == null) {
            instance = new PlayerStateEmpty();
        }
        return instance;
    }

    @Override
    public void dispose()
    {
        // isDisposing3 guards this class's dispose against re-entry, separately from the flags of
        // the base classes.
        if(isDisposing3) return;
        isDisposing3 = true;

        super.dispose();

        isDisposing3 = false;
    }


    @Override
    public void onEnter(PlayerState prevState) {
        player.animation.play(Constants.Player.EMPTY, false, -1);
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public PlayerState computeNextState() {
        return getFollowUpState();
    }

    public PlayerState getFollowUpState() {
        return null;
    }

    @Override
    public void onAnimationEnd(int id) {
    }

    @Override
    public void onAnimationEvent(int id, float val, String label) {
    }
}
