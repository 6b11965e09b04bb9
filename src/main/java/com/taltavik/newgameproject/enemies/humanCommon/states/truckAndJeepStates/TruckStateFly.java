/*
 * Carries a truck through the air. Enter starts the landing animation and sets the horizontal
 * speed to the truck's movement speed. Each update calls setStateFromPool, moves the truck
 * horizontally and flips the skeleton to its facing.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class TruckStateFly extends EnemyState {

    public TruckStateFly(Enemy enemy) {
        super(34, enemy);
    }


    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.landAnim2, false, -1);
        // The speed is overwritten on every entry, so braking from an earlier state does not carry
        // over.
        enemy.velocity.x = enemy.movementSpeed;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        enemy.setStateFromPool();
        EnemyUtils.moveHorizontally(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == 1);
    }
}
