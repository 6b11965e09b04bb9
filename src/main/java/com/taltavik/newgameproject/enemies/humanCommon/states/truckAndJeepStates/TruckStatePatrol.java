/*
 * Drives a truck across the view and hands it to state 10, the number TruckStateStand gives its
 * superclass, when it nears the edge it is heading for. Horizontal movement, falling and landing,
 * and skeleton flipping run on every frame, including the frame that requests the change.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruck;

public class TruckStatePatrol extends EnemyState {

    public TruckStatePatrol(Enemy enemy) {
        super(7, enemy);
    }


    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Stop when reaching the edge of the view in the moving direction
        if (enemy.movingDirection == 1 && enemy.position.x > CameraController.getViewEndX() - enemy.animation.getWidth()) {
            enemy.isDecelerating = true;
            enemy.requestState(10);
        } else if (enemy.movingDirection == -1 && enemy.position.x < CameraController.getViewX() + enemy.animation.getWidth()) {
            enemy.isDecelerating = true;
            enemy.requestState(10);
        }
        EnemyUtils.moveHorizontally(enemy);
        EnemyUtils.updateFallingAndLanding(enemy);
        // The cast needs the enemy to be an EnemyTruck.
        enemy.animation.skeleton.skeleton.setFlipX(((EnemyTruck) enemy).facingDirection == 1);
    }
}
