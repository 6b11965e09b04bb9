/*
 * Owns the player's current state and every transition between states. The constructor gives all
 * states the shared player, resets the stand and empty singletons and enters a default state. Each
 * frame update runs the state and then applies whatever getNextState returns. Game events such as
 * hurt, die, jump, vehicle use, ride or victory call changeState directly after guard checks on
 * the current state id. changeState always exits the old state before entering the new one, and it
 * needs a current state to already exist.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;

public class PlayerStateManager {
    public PlayerState currentState;
    public boolean isTransitioning = false;

    public PlayerStateManager(Player player) {
        // The player is static on PlayerState, so one manager serves every state singleton and
        // constructing another manager rebinds them all.
        PlayerState.player = player;
        initStaticStates();
        updateStateFor(true);
    }

    public void resetToRun() {
        // The ride singleton is notified with id 12 before the switch to run; this happens even if
        // the ride state is not current.
        PlayerStateRide.getInstance().onAnimationStart(12);
        changeState(PlayerStateRun.getInstance());
    }

    public void onActionOne() {
        currentState.onAnimationStart(1);
    }

    public void advanceState() {
        PlayerState state = currentState.getNextState();

        if (state != null) {
            changeState(state);
        }
    }

    public void dispose() {
        if (isTransitioning) return;
        isTransitioning = true;

        if (currentState != null) currentState.dispose();
        currentState = null;
        isTransitioning = false;
    }

    public void handleAnimationEvent(int animId) {
        currentState.onAnimationEnd(animId);
    }

    public void handleMessage(int id, float frame, String name) {
        currentState.onAnimationEvent(id, frame, name);
    }

    public void changeState(PlayerState newState) {
        PlayerState old = currentState;
        currentState = newState;
        // currentState is already the new state while old.exit runs, so exit code that reads the
        // manager sees the target. A null current state would fail here, which is why the
        // constructor goes through updateStateFor first.
        old.exit(currentState);
        currentState.enter(old);
    }

    public final PlayerState createDieState(int fallType) {
        return PlayerStateDie.getInstance();
    }

    public final PlayerState createDefaultState(boolean keepDeath) {
        if (PlayerState.player.playerMode == 1) {
            return PlayerState.getMoveState();
        }

        return PlayerState.getMoveState();
    }

    public final void initStaticStates() {
        PlayerStateEmpty.resetInstance();
        PlayerStateStand.resetInstance();
    }

    public void refreshState() {
        updateStateFor(false);
    }

    public void updateStateFor(boolean keepDeathState) {
        // With no state yet, the empty state stands in as the previous one for enter.
        PlayerState oldState = (currentState != null) ? currentState : PlayerStateEmpty.getInstance();

        if (currentState != null) {
            // The state passed to exit and the one entered come from two separate
            // createDefaultState calls; both go through getMoveState.
            currentState.exit(createDefaultState(keepDeathState));
            oldState = currentState;
        }

        currentState = createDefaultState(keepDeathState);
        currentState.enter(oldState);
    }

    public void die(Entity attacker, int fallType, boolean deathLaser) {
        // Repeated deaths are ignored: a current id of 24 or the die state (id 8) returns early,
        // so the shield removal and death info run once.
        if (currentState.stateId == 24 || isInDieState()) return;

        Entity shieldEff = PlayerState.player.shieldEffect;
        if (shieldEff != null) {
            shieldEff.setRemove(true);
        }

        PlayerStateDie.getInstance().setDeathInfo(attacker, fallType, deathLaser);

        changeState(createDieState(fallType));
    }

    public void enterVehicle(Entity vehicle) {
        if (currentState.stateId == 20 || currentState.stateId == 24) return;
        PlayerStateVehicleEnter.setVehicle(vehicle);
        changeState(PlayerStateVehicleEnter.getInstance());
    }

    public void exitVehicle(int exitType, Entity vehicle) {
        if (currentState.stateId == 21 || currentState.stateId == 24) return;
        PlayerStateVehicleExit.setVehicle(vehicle);
        changeState(PlayerStateVehicleExit.getInstance());
    }

    public void fall() {
        if (currentState.stateId == 24) return;
        changeState(PlayerStateFall.getInstance());
    }

    public void triggerSpecialAction() {
        currentState.onAnimationStart(620);
    }

    public void spawn() {
        changeState(PlayerStateSpawn.getInstance());
    }

    public void hurt(Entity attacker, int damage) {
        // Damage is ignored while already hurt (15), jumping (4), lying (9), in state 24 or
        // riding. configure must run before changeState so that the hurt state's exit and enter
        // see the new attacker and damage.
        if (currentState.stateId == 15 || currentState.stateId == 4 || currentState.stateId == 9 || currentState.stateId == 24 || PlayerState.player.riding) return;

        PlayerStateHurt.configure(attacker, damage);
        changeState(PlayerStateHurt.getInstance());
    }


    public void jump() {
        // A jump cannot start from lying (9), dying, or the states 22, 28 and 24; id 22 is the
        // parachute state.
        if (currentState.stateId == 9 || isInDieState()) return;
        if (currentState.stateId == 22 || currentState.stateId == 28 || currentState.stateId == 24) return;

        changeState(PlayerStateJump.getInstance());
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isInDieState() {
        return currentState.stateId == 8;
    }

    public boolean isInRideState() {
        return currentState.stateId == 30;
    }

    public void parachute() {
        if (currentState.stateId == 24) return;
        changeState(PlayerStateParachute.getInstance());
    }

    public void pickUpAndThrow() {
        changeState(PlayerStatePickUpAndThrow.getInstance());
    }

    public boolean isLanding() {
        return currentState.stateId == 6;
    }


    public void victory() {
        if (currentState.stateId == 24) return;
        changeState(PlayerStateVictory.getInstance());
    }

    public void notifyInteract() {
        // Interaction reuses the state's per-frame update; in the idle state, for example, this
        // sets the wait flag that ends it.
        currentState.update();
    }

    public void ride(int rideMode) {
        PlayerStateRide.setRideMode(rideMode);
        changeState(PlayerStateRide.getInstance());
    }

    public void stopRide() {
        if (isInRideState()) resetToRun();
    }

    /**
     * Runs the current state for the frame, then takes the transition it asks for.
     */
    public void update() {
        currentState.update();
        advanceState();
    }

    /**
     * Dying, boarding or leaving a vehicle, and the victory pose keep the player out of control.
     */
    public boolean isBusy() {
        int id = currentState.stateId;
        return id == 8 || id == 20 || id == 21 || id == 24;
    }

    // The flip (dodge) state takes no damage.
    public boolean isDamageImmune() {
        return currentState.stateId == 7;
    }

    public boolean isRespawning() {
        return currentState.stateId == 28 || PlayerState.player.isRespawning;
    }

    /**
     * A gun change plays the switch animation, unless the player is busy.
     */
    public void onGunSwitch() {
        if (isBusy()) return;
        changeState(PlayerStateSwitch.getInstance());
    }

    public void setLandMode(boolean withEntry) {
        if (withEntry) {
            spawn();
        } else {
            refreshState();
        }
    }
}
