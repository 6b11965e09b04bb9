/*
 * Falling state, id 5, with movement handled by PlayerStateMoveAbstract. Each computeNextState
 * first lets the base class choose a state. Otherwise it replays FALL and, once the player is on
 * the ground, moves to PlayerStateLie if down is held or to PlayerStateLand. While airborne it
 * returns null. Events 10 and 11 go to the player, and one instance is shared through getInstance.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateFall extends PlayerStateMoveAbstract
{
    public static PlayerStateFall instance;
    public boolean isDisposing4 = false;


    public PlayerStateFall() {
        stateId = 5;
    }

    public static void releasePlayer() {
        if(instance != null)
            instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateFall getInstance()
    {
        if (instance == null) {
            instance = new PlayerStateFall();
        }
        return instance;
    }

    @Override
    public void dispose()
    {

        if(isDisposing4) return;
        isDisposing4 = true;

        super.dispose();


        isDisposing4 = false;
    }


    @Override
    public void onEnter(PlayerState prevState)
    {
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public void onAnimationEnd(int id) {
    }

    @Override
    public void onAnimationEvent(int id, float val, String label) {
        // Only these two event ids reach player.handleAnimationEvent while falling; others are
        // dropped.
        if (id == 10 || id == 11) {
            player.handleAnimationEvent(id, val, label);
            return;
        }
    }

    @Override
    public PlayerState computeNextState() {
        PlayerState move = super.computeNextState();
        // The base class's choice wins; the fall animation and the landing check run only when it
        // returns null.
        if (move != null) return move;

        // Played on each evaluation in which no other state is chosen.
        playFallAnimation();
        return getLandingState();
    }


    public PlayerState getLandingState(){
        if(player.isOnGround){
            // Holding down on touchdown goes straight to lying instead of landing.
            if(player.downHeld){
                return  PlayerStateLie.getInstance();
            }
            return PlayerStateLand.getInstance();
        }
        return null;

    }

    private void playFallAnimation()
    {
        if (player.upHeld || player.lookUp) {
            player.animation.play(Constants.Player.FALL, false, -1);
        }
        else if (player.downHeld || player.lookDown) {
            player.animation.play(Constants.Player.FALL, false, -1);
        }
        else {
            player.animation.play(Constants.Player.FALL, false, -1);
        }
    }
}
