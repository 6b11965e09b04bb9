/*
 * Drives a jetpack enemy through an attack sequence that advances on animation completions. Entry
 * plays the fall animation, fall chains to spawn, spawn to land, and land requests the die state.
 * Any idle completion either counts down loopsLeft or leaves for the die state once the player is
 * out of shoot range. Each update aims the enemy within its shoot range and keeps the skeleton
 * flip matched to its facing.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateJetpackAttack extends EnemyState{
    public boolean superRunning = false;
    /**
     * Idle completions still allowed before the fall animation plays again; set from
     * enemy.standloop on entry.
     */
    public int loopsLeft;

    public StateJetpackAttack(Enemy enemy){
        super(127, enemy);
    }

    @Override
    public void deallocateState() {
        // Re-entry guard: a nested deallocateState call made while the superclass call is running
        // returns at once.
        if (superRunning){
            return;
        }
        superRunning = true;
        super.deallocateState();
        superRunning = false;
    }

    @Override
    public void update() {
        float aimAngle = enemy.getAimAngle();
        // The raw aim angle goes through the shoot range's clampAngle before it becomes the target
        // angle.
        enemy.targetAngle = enemy.shootRange.clampAngle(aimAngle);
        enemy.faceTowardPlayer();
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enemy.idleAnim) {
            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
            } else if (--loopsLeft == 0) {
                enemy.animation.play(enemy.fallAnim, false, 1);
            } else {
                enemy.animation.play(enemy.idleAnim, true, 1);
            }
        } else if (animId == enemy.fallAnim) {
            // Spawn plays attackloop times rather than once.
            enemy.animation.play(enemy.spawnAnim, false, enemy.attackloop);
        } else if (animId == enemy.spawnAnim) {
            enemy.animation.play(enemy.landAnim, false, 1);
        } else if (animId == enemy.landAnim) {
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float frameTime, String eventName) {
        enemy.onAttackEvent();
    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void enter() {
        // Leaves for the die state when the player is already out of shoot range, so loopsLeft is
        // not set and no animation starts.
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        loopsLeft = enemy.standloop;
        enemy.animation.play(enemy.fallAnim, false, 1);
    }

    @Override
    public void exit() {}
}
