/*
 * Holds the enemy still while runAnim plays once to turn it, then returns to the state it came
 * from. enter saves the velocity and zeroes it, and exit restores it, so the movement resumes
 * unchanged. The animation event with id 5 calls faceTowardPlayer partway through. Any completion
 * requests enemy.previousState.stateId. The skeleton is mirrored when facingDirection is 1.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.TankState;

public class StateSubmarineFlip extends TankState {
    public float savedVelocityX, savedVelocityY;
    public boolean exiting = false;

    public StateSubmarineFlip(Enemy enemy) {
        super(33, enemy);
    }

    @Override
    public void deallocateState() {
        if (exiting) {
            return;
        }
        exiting = false;
    }


    @Override
    public void onAnimationComplete(int animId) {
        enemy.requestState(enemy.previousState.stateId);
    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {
        // Only event id 5 turns the enemy, so the facing changes partway through the animation
        // rather than at entry.
        if (animId == 5) {
            enemy.faceTowardPlayer();
        }
    }

    @Override
    public void enter() {
        savedVelocityX = enemy.velocity.x;
        savedVelocityY = enemy.velocity.y;
        enemy.velocity.x = enemy.velocity.y = 0;
        enemy.animation.play(enemy.runAnim, false, 1);
    }

    @Override
    public void exit() {
        enemy.velocity.x = savedVelocityX;
        enemy.velocity.y = savedVelocityY;
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == 1);
    }
}
