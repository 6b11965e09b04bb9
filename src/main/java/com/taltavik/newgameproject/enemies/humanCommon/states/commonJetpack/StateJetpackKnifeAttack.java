/*
 * Cycles a jetpack enemy between a fall animation and repeated idle loops for as long as the
 * player stays in shoot range, and requests the die state once the player is out of it. Each fall
 * completion refills the loop count, so the cycle repeats until that range check fails. Animation
 * event 10 calls onKnifeStrike.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateJetpackKnifeAttack extends EnemyState{
    /**
     * Re-entry guard that stops a nested deallocateState call while the superclass call is
     * running.
     */
    public boolean superRunning = false;
    /**
     * Idle completions left before the next fall; set from standloop on entry and again after
     * every fall.
     */
    public int loopsLeft;

    public StateJetpackKnifeAttack(Enemy enemy){
        super(130, enemy);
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
        // The flip is applied before the enemy turns, so a change of facing shows on the next
        // update.
        enemy.faceTowardPlayer();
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
        } else if (animId == enemy.fallAnim){
            loopsLeft = enemy.standloop;
            enemy.animation.play(enemy.idleAnim, true, 1);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float frameTime, String eventName) {
        if (eventId == 10){
            onKnifeStrike();
        }
    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void enter() {
        // Leaves for the die state at once when the player is out of shoot range, skipping the
        // loop setup.
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        loopsLeft = enemy.standloop;
        enemy.animation.play(enemy.fallAnim, false, 1);
    }

    @Override
    public void exit() {}


    private void onKnifeStrike(){
    }
}
