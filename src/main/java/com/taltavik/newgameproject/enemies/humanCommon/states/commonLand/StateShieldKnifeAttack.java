/*
 * Runs a melee cycle for a shielded enemy under state id 1900. The enemy stands facing the player
 * and repeats idleAnim standloop times. It then plays fallAnim with attackloop as its third
 * argument and requests dieState when that ends. Low health requests state 20 on any frame, and
 * event 13 calls onAttackEvent directly without waiting for a collision.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateShieldKnifeAttack extends EnemyState {

    public boolean exiting = false;

    public int attackCount;

    public StateShieldKnifeAttack(Enemy anEnemy) {
        super(1900, anEnemy);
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
        // Out of shoot range on entry, the state hands off to dieState at once, and attackCount
        // and velocity are not set.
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
        // The request does not stop the update; gravity, ground collision, flip and facing still
        // run this frame.
        if (enemy.isLowHealth()) {
            // state 20 is StateShieldGone
            enemy.requestState(20);
        }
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
                // With standloop 3, idleAnim completes three times before fallAnim starts. A
                // standloop of 0 or less never reaches 0 here, so only leaving shoot range ends
                // the idle loop.
                if (attackCount == 0) {
                    enemy.animation.play(enemy.fallAnim, false, enemy.attackloop);
                } else {
                    enemy.animation.play(enemy.idleAnim, true, 1);
                }
            }
        } else if (animID == enemy.fallAnim) {
            // fallAnim ending always requests dieState, with no range check.
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {
        if (eventID == 13) {
            enemy.onAttackEvent();
        }
    }

    @Override
    public void exit() {

    }
}
