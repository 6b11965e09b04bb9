/*
 * Final state of the weak spot. On entry it plays the destroy animation, reports the spot's ID to
 * the boss through onHitEvent, and makes the spot invulnerable and untargetable. This state makes
 * no transition of its own.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class WeakSpotDestroyState extends WallMachineWeakSpotStates{

    public WeakSpotDestroyState(WallMachineWeakSpot spot) {
        super(3, spot);
    }

    @Override
    public void onAnimationComplete(int tracKIndex) {

    }

    @Override
    public void onAnimationEvent(int tracKIndex, float event, String eventName) {

    }

    @Override
    public void enter() {
        spot.animation.play(Constants.WALL_MACHINE_BOSS.WEAK_SPOT_DESTROY,false,1);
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
