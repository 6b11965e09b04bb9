/*
 * Plays a counted run of idleAnim plays and then fallAnim, after which it hands over to
 * enemy.dieState. enter loads throwsLeft from enemy.standloop and plays idleAnim once. Each
 * completion decrements the count and replays until it reaches zero, and then fallAnim plays with
 * enemy.attackloop. Losing shoot range at any point outside fallAnim requests dieState, and
 * animation events with id 10 fire enemy.onAttackEvent.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateThrowGrenade extends EnemyState {
    /**
     * Counts the remaining idleAnim plays. With standloop 3, enter plays once, the completions
     * leave 2, then 1, then 0, which starts fallAnim, so idleAnim plays three times. A count of 0
     * or below never reaches exactly 0.
     */
    public int throwsLeft;
    public boolean exiting = false;

    public StateThrowGrenade(Enemy enemy) {
        super(16, enemy);
    }

    @Override
    public void deallocateState() {
        if (exiting) {
            return;
        }
        exiting = true;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enemy.idleAnim) {
            // Shoot range is checked before the decrement, so leaving range ends the run without
            // using up a play.
            if (!enemy.isPlayerInShootRange()) {
                enemy.animation.play(enemy.idleAnim, true, 1);
                enemy.requestState(enemy.dieState);
                return;
            }
            throwsLeft--;
            if (throwsLeft == 0) {
                enemy.animation.play(enemy.fallAnim, false, enemy.attackloop);
            } else {
                enemy.animation.play(enemy.idleAnim, true, 1);
            }
        } else if (animId == enemy.fallAnim) {
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {
        if (animId == 10) {
            enemy.onAttackEvent();
        }
    }

    @Override
    public void enter() {
        // Returns before throwsLeft is set when the player is already out of shoot range.
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        throwsLeft = enemy.standloop;
        enemy.animation.play(enemy.idleAnim, true, 1);
        // Stops horizontal motion for the run, while update keeps applying gravity.
        enemy.velocity.x = 0;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // fallAnim is exempt, so the last animation can finish and its completion makes the
        // dieState request.
        if (!enemy.isPlayerInShootRange() && enemy.animation.animationId != enemy.fallAnim) {
            enemy.requestState(enemy.dieState);
            return;
        }
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
    }
}
