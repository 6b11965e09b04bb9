/*
 * Idle pause between mother tank attacks: enter() plays the stand animation, starts the tank's 1.5
 * s rest timer and sets the gun target to 186, and when the timer fires, update() requests the
 * next state using a value drawn from durationPool as the state id.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;

class StandState extends MotherTankStates {
    public NumberPool durationPool;
    public boolean releasing = false;
    public StandState(int id, EnemySemiBossMotherTank tank) {
        super(id, tank);
        // The rest timer lives on the tank and is replaced each time a StandState is constructed.
        tank.restTimer = new Timer(1.5f);
        durationPool = new NumberPool<>(new Integer[]{2, 5, 3});
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimationComplete(int loopCount) {

    }

    @Override
    public void enter() {
        (tank.animation).play(Constants.MOTHER_TANK.STAND, false, -1);
        tank.restTimer.play();
        (tank).targetAngle = 186;

    }

    @Override
    public void update() {
        if (tank.restTimer.update()) tank.requestState((Integer) durationPool.acquire());

    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocateState() {
        if (releasing)
            return;
        releasing = true;

        durationPool = null;
        super.deallocateState();
        releasing = false;
    }
}
