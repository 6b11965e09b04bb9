/*
 * Stands the enemy still, facing the player, and repeats idleAnim standloop times. It then plays
 * fallAnim with attackloop as its third argument and requests dieState when that ends. A hit lands
 * only when event 13 has armed hitPending and a collision with an object of ID 100 follows before
 * the next update clears the flag.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateKnifeAttack extends EnemyState {

    /**
     * hitPending is set by event 13 and cleared by every update and by a landed hit, so one event
     * yields at most one onAttackEvent.
     */
    public boolean exiting = false, hitPending;

    public int attackCount;

    public StateKnifeAttack(Enemy anEnemy) {
        super(17, anEnemy);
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
        // Counts idleAnim completions: with standloop 3, idleAnim finishes three times and the
        // third completion starts fallAnim.
        attackCount = enemy.standloop;
        enemy.animation.play(enemy.idleAnim, true, 1);
        enemy.velocity.x = 0;
    }

    @Override
    public void update() {
        hitPending = false;
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
        EnemyUtils.updateSideCollisionPoly(enemy);
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {
        if (anotherGameObject.ID == 100 && hitPending) {
            enemy.onAttackEvent();
            hitPending = false;
        }
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == enemy.idleAnim) {
            // Leaving shoot range during the idle loop ends the state at once, without playing
            // fallAnim.
            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
            } else {
                attackCount--;
                // A standloop of 0 or less goes negative here and never equals 0, so the idle loop
                // then ends only when the player leaves shoot range.
                if (attackCount == 0) {
                    enemy.animation.play(enemy.fallAnim, false, enemy.attackloop);
                } else {
                    enemy.animation.play(enemy.idleAnim, true, 1);
                }
            }
        } else if (animID == enemy.fallAnim) {
            // fallAnim ending requests dieState with no range check.
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {
        if (eventID == 13) {
            hitPending = true;
        }
    }

    @Override
    public void exit() {

    }
}
