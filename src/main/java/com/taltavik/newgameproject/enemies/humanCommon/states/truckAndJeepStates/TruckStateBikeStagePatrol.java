/*
 * Moves a truck across the bike stage, brakes it once it passes the camera centre, lands it
 * through the shared falling helper and flips its skeleton to match its facing. When the animation
 * with Constants.TRUCK.id completes, it requests state 10, the number TruckStateStand gives its
 * superclass.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruck;

public class TruckStateBikeStagePatrol extends EnemyState {

    public TruckStateBikeStagePatrol(Enemy enemy) {
        super(777, enemy);
    }


    @Override
    public void onAnimationComplete(int animID) {
        if(animID == Constants.TRUCK.id){
            enemy.requestState(10);
        }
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
        enemy.setStateFromPool();
        // Slow down once past the camera centre
        if(enemy.position.x > CameraController.getViewCenterX() - enemy.animation.getWidth()){
            // Braking takes 0.6 per frame only while the speed exceeds 2, so the speed ends
            // between 1.4 and 2. For example, a speed of 3 becomes 2.4, then 1.8, and braking
            // stops.
            if(enemy.velocity.x > 2f){
                enemy.velocity.x -= .6f;
            }
        }
        EnemyUtils.moveHorizontally(enemy);
        EnemyUtils.updateFallingAndLanding(enemy);
        // The cast needs the enemy to be an EnemyTruck.
        enemy.animation.skeleton.skeleton.setFlipX(((EnemyTruck) enemy).facingDirection == 1);

    }
}
