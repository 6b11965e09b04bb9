/*
 * Holds a truck idle. Enter plays the idle animation, and each update calls setStateFromPool while
 * the truck is on the ground, moves it while its speed is positive and keeps falling and landing
 * active.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class TruckStateStand extends EnemyState {

    public TruckStateStand(Enemy enemy) {
        super(10, enemy);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.idleAnim, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (enemy.isOnGround) {
            enemy.setStateFromPool();
        }
        // Only positive speed moves the truck, and zero or negative speed leaves it in place.
        if (enemy.velocity.x > 0) {
            EnemyUtils.moveHorizontally(enemy);
        }
        EnemyUtils.updateFallingAndLanding(enemy);
    }
}
