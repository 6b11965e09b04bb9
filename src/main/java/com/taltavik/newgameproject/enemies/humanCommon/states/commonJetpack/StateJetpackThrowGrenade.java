/*
 * Runs a single throw cycle for a jetpack enemy. Entry stops horizontal movement and starts the
 * idle loop; after a set number of idle completions the fall animation plays attackloop times, and
 * its completion requests the die state. Being out of shoot range at entry, or after any idle
 * completion, also requests the die state, and animation event 10 triggers the enemy's attack
 * event.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateJetpackThrowGrenade extends EnemyState{
    /**
     * Re-entry guard that stops a nested deallocateState call while the superclass call is
     * running.
     */
    public boolean superRunning = false;
    /**
     * Idle completions left before the fall animation; set once from standloop on entry and never
     * refilled.
     */
    public int loopsLeft;

    public StateJetpackThrowGrenade(Enemy enemy){
        super(131, enemy);
    }

    @Override
    public void deallocateState() {
        if (superRunning){
            return;
        }
        superRunning = true;
        super.deallocateState();
        superRunning = false;
    }

    @Override
    public void update() {
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enemy.idleAnim) {
            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
            } else if (--loopsLeft == 0) {
                enemy.animation.play(enemy.fallAnim, false, enemy.attackloop);
            } else {
                enemy.animation.play(enemy.idleAnim, true, 1);
            }
        } else if (animId == enemy.fallAnim){
            enemy.requestState(enemy.dieState);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float frameTime, String eventName) {
        if (eventId == 10){
            enemy.onAttackEvent();
        }
    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void enter() {
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        loopsLeft = enemy.standloop;
        enemy.animation.play(enemy.idleAnim, true, 1);
        // Only x is cleared, and only on entry; update here never sets velocity.
        enemy.velocity.x = 0;
    }

    @Override
    public void exit() {}
}
