/*
 * Dormant state of the weak spot, requested by the active state at half HP. On entry it plays the
 * idle animation, reports the spot's ID to the boss through onHitEvent, and keeps the spot
 * invulnerable and untargetable until state 1 is requested again.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class WeakSpotIdleState extends WallMachineWeakSpotStates{

    public WeakSpotIdleState(WallMachineWeakSpot spot) {
        super(2, spot);
    }

    @Override
    public void onAnimationComplete(int tracKIndex) {
    }

    @Override
    public void onAnimationEvent(int tracKIndex, float event, String eventName) {

    }

    @Override
    public void enter() {
        spot.animation.play(Constants.WALL_MACHINE_BOSS.WEAK_SPOT_IDLE,false,1);
        spot.boss.onHitEvent(spot.ID);
        spot.invulnerable = true;
        spot.targetable = false;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameobject) {

    }

    @Override
    public void update() {

    }
}
