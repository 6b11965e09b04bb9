/*
 * Turns a helicopter around. On entry it plays the run animation once, and trigger 15 inside that
 * animation reverses both facing and moving direction. Each update mirrors the skeleton from the
 * current facing, so the picture follows the trigger. When the animation ends, the state goes to
 * 124 if the player is in shoot range, otherwise back to 123.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateHeliFlip extends EnemyState {

    public StateHeliFlip(Enemy enemy) {
        super(33, enemy);
    }


    @Override
    public void onAnimationComplete(int id) {
        if (this.enemy.isPlayerInShootRange()) {
            enemy.requestState(124);
        } else {
            enemy.requestState(123);
        }
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {

        if(triggerId == 15){
            enemy.facingDirection = -enemy.facingDirection;
            enemy.movingDirection = -enemy.movingDirection;
        }
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.runAnim,false,1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (enemy.rotation == 0.0f) {
            enemy.hitStunTime = enemy.collision.getMaxY();
        }
        // Flips when facing is 1, the opposite sense from the swimmer states, which flip at -1.
        enemy.animation.skeleton.skeleton.setFlipX( enemy.facingDirection == 1);
    }
}
