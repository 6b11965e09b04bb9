/*
 * Player state for the end-of-level celebration, which it never leaves on its own because
 * computeNextState always returns null. Entry plays the victory clip with the current gun attached
 * and schedules the default music fade. When that clip ends, the loop clip starts and the gameplay
 * view is told the level is clear.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState {
    public static PlayerStateVictory instance;

    public static void releasePlayer() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerStateVictory getInstance() {
        if (instance == null) {
            instance = new PlayerStateVictory();
        }
        return instance;
    }

    public PlayerStateVictory() {
        stateId = 24;
    }

    @Override
    public void onAnimationEnd(int animationID) {
        // The ID check keeps the loop clip's own end from restarting the loop or clearing the
        // level again.
        if (animationID == Constants.Player.VICTORY){
            player.animation.play(Constants.Player.VICTORY_LOOP,false,-1);
            ViewGameplay.getInstance().onLevelClear();
        }

    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String animationEvent) {
        // Event 46 triggers a gun placement update, and all other events are ignored.
        if (eventID == 46) {
            player.updateGunPlacement();
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        playVictoryAnimation();
        MusicManager.scheduleDefaultFade();
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState computeNextState() {
        return null;
    }

    private void playVictoryAnimation() {
        player.animation.play(Constants.Player.VICTORY, false, 1);
        player.attachGunSlots(PlayerInventory.currentGun, PlayerInventory.currentGun.abilityName);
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
