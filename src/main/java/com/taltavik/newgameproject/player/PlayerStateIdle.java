/*
 * Plays an idle animation when the player stands still and leaves again at the first input or
 * update. On entry it picks the idle animation from the gun category or at random. Animation ends
 * either raise actionRequested or chain IDLE_TO_LOOP into IDLE_LOOP. nextState hands control back
 * through getMoveState.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.PlatformService;

public class PlayerStateIdle extends PlayerState {

    public boolean actionRequested;
    public boolean waitRequested;
    public boolean exiting = false;
    public static PlayerStateIdle instance = null;

    //Singleton class, acessable by getInstance().
    public PlayerStateIdle() {
        stateId = 16;
    }

    public static void releasePlayer() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void clearPlayer() {
        instance = null;
    }

    public static PlayerState getInstance() {
        if (instance == null) instance = new PlayerStateIdle();
        return instance;
    }

    @Override
    public void dispose() {
        if (exiting) return;
        exiting = true;

        super.dispose();
        exiting = false;
    }

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == Constants.Player.IDLE) {
            actionRequested = true;
            return;
        }

        if (animId == Constants.Player.IDLE_ALTERNATE) {
            actionRequested = true;
            return;
        }

        if (animId == Constants.Player.IDLE_TO_LOOP) {
            // This chains to the loop instead of ending idle; IDLE_LOOP's own end raises no flag
            // here.
            player.animation.play(Constants.Player.IDLE_LOOP, false, -1);
            return;
        }

        if (animId == Constants.Player.IDLE_WEAPON_TYPE_1) {
            actionRequested = true;
            return;
        }
    }

    @Override
    public void onAnimationEvent(int id, float frame, String name) {
    }

    @Override
    public void onEnter(PlayerState from) {
        waitRequested = false;

        // A category 1 gun always gets its weapon idle and skips the random pick.
        if (PlayerInventory.currentGun.category == 1) {
            player.animation.play(Constants.Player.IDLE_WEAPON_TYPE_1, false, 1);
            return;
        }
        // A select of 0 plays IDLE and 1 plays IDLE_TO_LOOP; any other value, for example 2, plays
        // IDLE_ALTERNATE.
        int select = PlatformService.randomIntBelow(3);

        if (select == 0) player.animation.play(Constants.Player.IDLE, false, 1);
        else if (select == 1) {
            player.animation.play(Constants.Player.IDLE_TO_LOOP, false, 1);
        }else{
            player.animation.play(Constants.Player.IDLE_ALTERNATE, false, 1);
        }
    }

    @Override
    public void onExit(PlayerState to) {
        actionRequested = false;

    }

    @Override
    public void update() {
        // onEnter clears this flag and any update call sets it. So the first nextState check after
        // an update returns getMoveState, even with no input held.
        waitRequested = true;
    }

    @Override
    public PlayerState computeNextState() {
        return nextState();
    }

    public PlayerState nextState() {
        // Any single held direction, shoot, a finished idle animation or a pending update is
        // enough to leave.
        if (actionRequested || player.upHeld || player.shootHeld || player.downHeld || player.rightHeld || player.leftHeld || waitRequested) {
            return getMoveState();
        }

        return null;
    }
}
