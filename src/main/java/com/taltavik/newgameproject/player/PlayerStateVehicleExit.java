/*
 * Player state that plays the animation of leaving a vehicle and returns to the move state once it
 * ends. onEnter freezes movement, starts a mount, stationary or generic exit clip chosen by the
 * vehicle's type, and draws the vehicle in front of the player. An animation event partway through
 * ends the cutscene, gives the player upward velocity and moves the vehicle behind.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.Constants;

public class PlayerStateVehicleExit extends PlayerState {
    public static PlayerStateVehicleExit instance;
    public float savedValue;

    public static void releasePlayer() {
        if (vehicle != null) {
            vehicle._deallocateClass();
        }

        vehicle = null;

        if (instance != null) {
            instance.dispose();
        }

        instance = null;
    }

    public static void clearPlayer() {
        vehicle = null;
        instance = null;
    }

    public static PlayerStateVehicleExit getInstance() {
        if (instance == null) {
            instance = new PlayerStateVehicleExit();
        }
        return instance;
    }

    /**
     * Must be called before entry, because onEnter and onAnimationEvent dereference the static
     * vehicle.
     */
    public static void setVehicle(Entity newVehicle) {
        vehicle = newVehicle;
    }

    public boolean exitComplete;
    public static Entity vehicle = null;

    public PlayerStateVehicleExit() {
        stateId = 21;
    }

    @Override
    public void onAnimationEnd(int animationID) {
        exitComplete = true;
    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String animationEvent) {

        // Outside the stationary exit, speed comes back at half the saved value until onExit
        // restores it in full; a saved speed of 6 gives 3 here.
        if (player.animation.animationId != Constants.Player.VEHICLE_EXIT_STATIONARY)
            player.movementSpeed = savedValue / 2;
        player.inCutscene = false;
        player.velocity.y = 1.0F;
        vehicle.drawOrder = player.drawOrder - 1;
    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.isImmune = true;
        savedValue = player.movementSpeed;
        player.movementSpeed = 0;
        player.inCutscene = true;
        if (Constants.isMountVehicle(vehicle.type)) {
            player.animation.play(Constants.Player.VEHICLE_EXIT_MOUNT, false, 1);
        }
        else if (Constants.isStationaryVehicle(vehicle.type)) {
            player.movementSpeed = 0;
            player.animation.play(Constants.Player.VEHICLE_EXIT_STATIONARY, false, 1);
        }
        else {
            player.animation.play(Constants.Player.VEHICLE_EXIT, false, 1);
        }
        exitComplete = false;

        vehicle.drawOrder = player.drawOrder + 1;
    }

    @Override
    public void onExit(PlayerState nextState) {
        player.inCutscene = false;
        // Only the reference is dropped here, while releasePlayer is what deallocates a vehicle.
        vehicle = null;
        player.movementSpeed = savedValue;
    }

    @Override
    public PlayerState computeNextState() {
        // Refreshed on every update while in this state, not only for a particular clip.
        player.referenceGroundOffset = player.groundDistance;
        return chooseNextState();
    }


    public PlayerState chooseNextState() {
        if (exitComplete) {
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
