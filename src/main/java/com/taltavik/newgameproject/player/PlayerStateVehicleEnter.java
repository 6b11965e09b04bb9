/*
 * Player state that plays a vehicle boarding animation and then hands the player over to the
 * vehicle. setVehicle must be called before entry, because onEnter reads the static vehicle to
 * choose a mount, stationary or generic clip. Movement speed is saved and zeroed on entry and
 * restored in onExit. When the clip ends, finishEnter fills the player manager's transfer info and
 * requests the transfer.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVehicleEnter extends PlayerState {
    public static PlayerStateVehicleEnter instance;
    public boolean enterComplete;
    public static Entity vehicle = null;
    public float savedValue;

    /**
     * Also deallocates the stored vehicle, unlike clearPlayer, which only drops both references.
     */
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

    public static PlayerStateVehicleEnter getInstance() {
        if (instance == null) {
            instance = new PlayerStateVehicleEnter();
        }
        return instance;
    }

    public static void setVehicle(Entity newVehicle) {
        vehicle = newVehicle;
    }

    public PlayerStateVehicleEnter() {
        stateId = 20;
    }

    @Override
    public void onAnimationEnd(int animationID) {
        enterComplete = true;
    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String animationEvent) {

        // Every animation event, whatever its ID, makes the vehicle draw just in front of the
        // player.
        vehicle.drawOrder = player.drawOrder + 1;
    }

    @Override
    public void onEnter(PlayerState lastState) {
        // Immunity is switched on here and is not switched off anywhere in this state.
        player.isImmune = true;
        savedValue = player.movementSpeed;
        player.movementSpeed = 0;
        player.inCutscene = true;
        int type;
        // Enemy vehicles are classified by their ID, and all other vehicles by their type field.
        if (vehicle.isEnemy)
        {
            type = vehicle.ID;
        }
        else
        {
            type = vehicle.type;
        }
        if (Constants.isMountVehicle(type)) {
            player.animation.play(Constants.Player.VEHICLE_ENTER_MOUNT, false, 1);
        }
        else if (Constants.isStationaryVehicle(type))
        {
            player.animation.play(Constants.Player.VEHICLE_ENTER_STATIONARY, false, 1);
        }
        else
            player.animation.play(Constants.Player.VEHICLE_ENTER, false, 1);

        enterComplete = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
        player.inCutscene = false;
        player.movementSpeed = savedValue;
    }

    @Override
    public PlayerState computeNextState() {

        return finishEnter();
    }

    public PlayerState finishEnter() {
        if (enterComplete) {
            PlayerManager.TransferInfo ti = ViewGameplay.playerManager.getTransferInfo();
            ti.entity = vehicle;
            // Places the transferred entity at the vehicle's current position.
            ti.overridePosition = new Point(vehicle.position);

            // The choice between a vehicle transfer and a player transfer depends on whether the
            // vehicle is an Enemy instance.
            if ((vehicle instanceof Enemy)) {
                ViewGameplay.playerManager.requestVehicleTransfer();
            } else {
                ViewGameplay.playerManager.requestPlayerTransfer();
            }

            // The move to the empty state happens through exit here, so the method returns null
            // both before and after the boarding completes.
            exit(PlayerStateEmpty.getInstance());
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
