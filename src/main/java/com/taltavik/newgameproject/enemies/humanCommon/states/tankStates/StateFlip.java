/*
 * Plays a one-shot flip animation on the tank. An event inside the animation reverses both its
 * facing and moving direction, and when the animation ends the tank goes to its die state. Each
 * update keeps the tank grounded and mirrors the skeleton to match the facing direction.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class StateFlip extends TankState {
    public StateFlip(Enemy parent) {
        super(33, parent);
    }

    @Override
    public void onAnimationComplete(int id) {
        enemy.requestState(enemy.dieState);
    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {
        // event 15 turns the tank around
        if (event == 15) {
            // Both directions are negated together, so that movement and facing still agree after
            // the turn.
            enemy.facingDirection = -enemy.facingDirection;
            enemy .movingDirection = -enemy .movingDirection;
        }
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy .runAnim, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (enemy.rotation == 0)
            enemy.hitStunTime = 2 * (enemy.collision.getMaxY() - enemy.position.y);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);

        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == 1);
    }
}
