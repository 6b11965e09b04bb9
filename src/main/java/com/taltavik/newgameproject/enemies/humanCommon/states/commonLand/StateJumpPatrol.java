/*
 * Makes the enemy hop forward. Event 20 from bounceAnim launches a jump while the enemy is
 * grounded. Update moves it vertically, applies gravity and halts horizontal motion on landing,
 * and the end of bounceAnim requests dieState.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateJumpPatrol extends EnemyState {

    public StateJumpPatrol(Enemy anEnemy) {
        super(27, anEnemy);
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.bounceAnim, true, 1);
    }

    @Override
    public void update() {
        // Position moves by the current vertical velocity before gravity changes it, so a jump set
        // by the event takes effect on the next update.
        enemy.position.y += enemy.velocity.y;
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        EnemyUtils.turnAroundAtWall(enemy);
        // Horizontal speed is kept only while airborne; each landing zeroes it until the next
        // event 20.
        if (enemy.isOnGround) {
            enemy.velocity.x = 0;
        }
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == enemy.bounceAnim) {
            enemy.velocity.x = 0;
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {
        // The isOnGround check stops a repeated event from relaunching the enemy mid-air.
        if (eventID == 20 && enemy.isOnGround) {
            enemy.velocity.y = enemy.jumpSpeedY;
            enemy.velocity.x = enemy.movementSpeed;
        }
    }

    @Override
    public void exit() {

    }
}
