/*
 * Spawn player state that plays the entry animation on both the player and the helicopter
 * skeleton, shows the helicopter, and spawns dust at the dust bone on animation event 19. When the
 * player animation ends it hides the helicopter, resets the score time and sets spawnComplete. The
 * next state check then moves to stand. Leaving the state resumes the controller manager.
 */
package com.taltavik.newgameproject.player;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;

public class PlayerStateSpawn extends PlayerState {


    public static PlayerStateSpawn instance = null;
    /**
     * Hashed once at class load and used as the helicopter's entry animation id.
     */
    public static final int entryAnimId = PlatformService.hashString("entry");
    /**
     * Set only in onAnimationEnd; onEnter does not clear it.
     */
    public boolean spawnComplete;
    public Bone dustBone;
    public boolean controlsLocked;

    public boolean updating = false;
    public PlayerStateSpawn() {
        super.stateId = 28;
    }

    public static void releasePlayer(){
        if(instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer(){
        instance = null;
    }

    public static PlayerStateSpawn getInstance() {
        if (instance == null) {
            instance = new PlayerStateSpawn();
        }
        return instance;
    }

    @Override
    public void dispose() {
        if (updating) {
            return;
        }
        updating = true;
        super.dispose();
        updating = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        // Any animation end counts as the end of the spawn, not only the spawn animation.
        spawnComplete = true;
        player.showHelicopter = false;
        ScoreManager.resetTime();
    }

    @Override
    public void onAnimationEvent(int eventId, float eventTime, String eventName) {
        if (eventId == 19) {
            VFX.createVFX(VFX.DUST, dustBone, true, 1, player);
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.animation.play(Constants.Player.SPAWN, false,1);
        player.helicopterSkeleton.setAnimationLooped(entryAnimId,false);
        // The helicopter skeleton is updated once right after its entry animation is set, before
        // it is shown.
        player.helicopterSkeleton.update();
        dustBone = player.animation.skeleton.skeleton.findBone("dust");
        player.showHelicopter = true;
        controlsLocked = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
        // Controller input is resumed on every exit from this state.
        ControllerManager.resume();

    }

    @Override
    public PlayerState computeNextState() {
        if(controlsLocked){
            ControllerManager.pause();
            controlsLocked = true;
        }
        return checkExit();
    }

    public PlayerState checkExit() {
        if (spawnComplete) {
            return PlayerStateStand.getInstance();
        }
        return null;
    }
}
