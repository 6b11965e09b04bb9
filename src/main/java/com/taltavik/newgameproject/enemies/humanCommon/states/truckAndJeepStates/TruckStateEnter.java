/*
 * Drives a truck a fixed distance into the scene and then requests its die state. The first update
 * picks the direction and the stopping x. Later updates apply gravity and ground collision and
 * step x by the horizontal speed until the target is passed. The position is logged on every
 * moving frame.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class TruckStateEnter extends EnemyState {

    public boolean isExiting = false;
    public float targetX;
    public float targetDistance = 550f;
    public boolean needsTargetSetup;

    public TruckStateEnter(Enemy enemy) {
        super(36, enemy);
    }

    @Override
    public void deallocateState() {
        // Guard against re-entrant deallocation
        if (isExiting) return;
        isExiting = true;
        super.deallocateState();
        isExiting = false;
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
        needsTargetSetup = true; // Target is set up on the first update
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Setup target in first update
        if (needsTargetSetup) {
            // Only a truck to the right of the view centre is turned to -1, and otherwise the
            // earlier movingDirection stands. Example: x of 900 with a centre of 640 gives
            // direction -1 and targetX 900 − 550 = 350.
            if (enemy.position.x > CameraController.getViewCenterX()) {
                enemy.movingDirection = -1;
            }
            targetX = enemy.position.x + targetDistance * enemy.movingDirection;

            needsTargetSetup = false;
        }
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        // With a movingDirection of 0, targetX equals x and neither comparison holds, so the die
        // state is requested on the first update.
        if (enemy.movingDirection > 0 ? enemy.position.x < targetX : enemy.position.x > targetX) {
            enemy.position.x += enemy.velocity.x * enemy.movingDirection;
            Debug.logInfo("Position X : " + enemy.position.x + " Target X : " + targetX);
        } else {
            Debug.logInfo("State Changed");
            enemy.requestState(enemy.dieState);
        }
    }
}
