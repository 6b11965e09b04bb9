/*
 * Running player state. Each update it picks the run, run-shoot or run-shoot-behind animation from
 * input and aim, then lets the inherited movement logic choose a transition first. After that it
 * spawns run dust on each tick of a 0.1 second timer. It keeps a reload timer running only while
 * an auto reload is due or the clip is empty. checkExit then moves to lie, stand, fall or reload,
 * the last once the reload timer fires.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;

public class PlayerStateRun extends PlayerStateMoveAbstract {
    public static PlayerStateRun instance;

    public Timer vfxTimer;
    /**
     * Not started at construction; computeNextState starts it when a reload is due and stops it
     * otherwise.
     */
    public Timer reloadTimer;
    public boolean updating = false;
    public PlayerStateRun() {
        super.stateId = 3;
        vfxTimer = new Timer(0.1f);
        vfxTimer.play();
        reloadTimer = new Timer(0.1f);
    }

    /**
     * Disposes the state before dropping the singleton, while clearPlayer only drops it.
     */
    public static void releasePlayer(){
        if(instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer(){
        instance = null;
    }
    public static PlayerStateRun getInstance() {
        if (instance == null) {
            instance = new PlayerStateRun();
        }
        return instance;
    }

    private void updateAnimation() {
        if (!player.shootHeld) {
            player.animation.play(Constants.Player.RUN, false, -1);
            player.attachGunSlots(PlayerInventory.currentGun,PlayerInventory.currentGun.abilityName);
        } else if (player.isAimingBehind()) {
            player.animation.play(Constants.Player.RUN_SHOOT_BEHIND, false, -1);
            // Both shooting animations attach the gun's back sprite, while the plain run uses the
            // ability name.
            player.attachGunSlots(PlayerInventory.currentGun,PlayerInventory.currentGun.backSprite);
        } else {
            player.animation.play(Constants.Player.RUN_SHOOT, false, -1);
            player.attachGunSlots(PlayerInventory.currentGun,PlayerInventory.currentGun.backSprite);
        }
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
    }

    @Override
    public void onAnimationEvent(int eventId, float eventTime, String eventName) {
        if(eventId == 10 || eventId == 11)
            player.handleAnimationEvent(10,eventTime,eventName);
    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.autoMove = false;
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState computeNextState() {

        // The animation is chosen before the inherited transition check, so it is current even if
        // the state changes this update.
        updateAnimation();

        PlayerState nextState = super.computeNextState();
        if (nextState != null) {
            return nextState;
        }

        // Holding down sets acceleration to 0 while the player stays in run.
        acceleration = player.downHeld ? 0 : 1;
        if(vfxTimer.update()){
            spawnRunVfx();
        }
        // With no reload due the timer is stopped; when one is due it is started only if it is not
        // already running, so it can reach its end.
        if(!player.shouldAutoReload() && PlayerInventory.currentGun.ammoInClip != 0){
            reloadTimer.stop();
        }else if(!reloadTimer.isRunning())
            reloadTimer.play();

        // The ground offset is sampled only during the run and run-shoot-behind animations.
        if(player.animation.animationId == Constants.Player.RUN || player.animation.animationId == Constants.Player.RUN_SHOOT_BEHIND){
            player.referenceGroundOffset = player.groundDistance;
        }

        if( player.animation.animationId == Constants.Player.RUN_SHOOT_BEHIND ||player.animation.animationId == Constants.Player.RUN_SHOOT)
            player.updateGunRotation();
        else
            player.resetRotator();

        return checkExit();
    }

    private void spawnRunVfx() {
        int id = randomRunVfxId();
        VFX.createVFX(id, player.runSmokeBone,false,1,player);
    }

    public final int randomRunVfxId(){
        // The switch covers 1 to 5, and any other value falls back to the first run effect.
        int n = PlatformService.randomIntRange(1,6);
        switch (n) {
            case 1: return VFX.PLAYER_RUN_1;
            case 2: return VFX.PLAYER_RUN_2;
            case 3: return VFX.PLAYER_RUN_3;
            case 4: return VFX.PLAYER_RUN_4;
            case 5: return VFX.PLAYER_RUN_5;
        }
        return VFX.PLAYER_RUN_1;
    }

    public PlayerState checkExit() {
        // Down alone means lie down, and horizontal movement is blocked before switching.
        if (player.downHeld && !player.rightHeld && !player.leftHeld) {
            player.blockHorizontalMovement();
            return PlayerStateLie.getInstance();
        } else if (player.velocity.x == 0 && !player.horizontalBlocked) {
            return PlayerState.getStandState();
        } else if((!player.shouldAutoReload() && PlayerInventory.currentGun.ammoInClip != 0) || !reloadTimer.update()){
            if (!player.isOnGround) {
                return PlayerStateFall.getInstance();
            }
        }
        else{
            reloadTimer.stop();
            return PlayerStateReload.getInstance();
        }
        return null;
    }
}
