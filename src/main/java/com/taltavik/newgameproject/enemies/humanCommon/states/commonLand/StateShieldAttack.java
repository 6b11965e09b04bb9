/*
 * Runs a shielded enemy's attack cycle. idleAnim repeats standloop times, then fallAnim, spawnAnim
 * (with attackloop as its third argument) and landAnim play in turn. After that the count restarts
 * if the player is still in shoot range; otherwise dieState is requested. Each update also aims,
 * checks for low health and applies physics, and event 10 fires onAttackEvent during any
 * animation.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateShieldAttack extends EnemyState {

    public boolean exiting = false;

    public int attackCount;

    public StateShieldAttack(Enemy anEnemy) {
        super(18, anEnemy);
    }

    @Override
    public void deallocateState() {
        if (exiting) return;
        exiting = true;

        super.deallocateState();
        exiting = false;
    }

    @Override
    public void enter() {
        // Entering out of shoot range hands straight off to dieState and skips the setup, so
        // attackCount and velocity keep their old values.
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        attackCount = enemy.standloop;
        enemy.animation.play(enemy.idleAnim, true, 1);
        enemy.velocity.x = 0;
    }

    @Override
    public void update() {
        // The request for state 20 does not end this update; aiming and physics still run for the
        // frame.
        if (enemy.isLowHealth()) {
            // state 20 is StateShieldGone
            enemy.requestState(20);
        }
        // Close to the player the usual aim update is used. Farther out, the aim angle is passed
        // through shootRange.clampAngle before it becomes targetAngle.
        if (EnemyUtils.isPlayerInRange(enemy))
            enemy.updateTargetAngle();
        else {
            float aimAngle = enemy.getAimAngle();
            enemy.targetAngle = enemy.shootRange.clampAngle(aimAngle);
        }
        EnemyUtils.updateSideCollisionPoly(enemy);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == enemy.idleAnim) {
            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
            } else {
                attackCount--;
                // Example with standloop 2: idleAnim finishes twice, the count goes 2, 1, 0, and
                // fallAnim starts.
                if (attackCount == 0) {
                    enemy.animation.play(enemy.fallAnim, false, 1);
                } else {
                    enemy.animation.play(enemy.idleAnim, true, 1);
                }
            }
        } else if (animID == enemy.fallAnim) {
            enemy.animation.play(enemy.spawnAnim, true, enemy.attackloop);
        } else if (animID == enemy.spawnAnim) {
            enemy.animation.play(enemy.landAnim, false, 1);
        } else if (animID == enemy.landAnim) {
            // landAnim ends a full cycle, and attackCount is reset here because enter does not run
            // again between cycles.
            if (enemy.isPlayerInShootRange()) {
                attackCount = enemy.standloop;
                enemy.animation.play(enemy.idleAnim, false, 1);
            } else {
                enemy.requestState(enemy.dieState);
            }
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {
        // There is no animation check, so event 10 triggers an attack in whichever animation emits
        // it.
        if (eventID == 10) {
            enemy.onAttackEvent();
        }
    }

    @Override
    public void exit() {

    }
}
