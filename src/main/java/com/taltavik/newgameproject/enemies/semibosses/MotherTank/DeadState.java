/*
 * Final state for the tank: on entry it stops all movement, plays the death animation once and
 * shakes the camera, and when that animation completes it restarts the tank's death timer.
 * Collisions and per-frame updates do nothing here.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class DeadState extends MotherTankStates {

    public DeadState(int stateId, EnemySemiBossMotherTank enemyObject) {
        super(stateId, enemyObject);
    }

    @Override
    public void enter() {
        tank.velocity.x = tank.velocity.y = 0;
        tank.animation.play(Constants.MOTHER_TANK.DIE, false, 1);
        tank.shakeCameraOnHit();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animationId) {
        tank.restartDeathTimer();
    }

    @Override
    public void onAnimationEvent(int animationId, float time, String eventName) {
    }
}
