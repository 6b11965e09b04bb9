/*
 * Alternates two animations to fire at an air target: landAnim carries the attack event, and
 * idleAnim pauses between bursts. loopCount counts the idle passes left before the next burst.
 * Whenever either animation ends with the player out of shoot range, the tank goes to its die
 * state.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;

public class StateShootAirTarget extends TankState {

    /**
     * Idle passes left before landAnim plays again; it is reset to standloop on entry and after
     * each landAnim.
     */
    public int loopCount;
    public boolean disposed = false;

    public StateShootAirTarget(Enemy parent) {
        super(32, parent);
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == enemy.idleAnim) {
            if (enemy.isPlayerInShootRange()) {
                // With standloop 3 there are three idle passes, and the third drops loopCount to 0
                // and starts landAnim.
                loopCount--;
                if (loopCount == 0) {
                    enemy.animation.play(enemy.landAnim, false, enemy.attackloop);
                } else {
                    enemy.animation.play(enemy.idleAnim, true, 1);
                }
            } else {
                enemy.requestState(enemy.dieState);
            }
        } else if (id == enemy.landAnim) {
            if (enemy.isPlayerInShootRange()) {
                loopCount = enemy.standloop;
                enemy.animation.play(enemy.idleAnim, false, 1);
            } else {
                enemy.requestState(enemy.dieState);
            }
        }
    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {
        // event 10 is the attack event
        if (event == 10)
            enemy.onAttackEvent();
    }

    @Override
    public void enter() {
        loopCount = enemy .standloop;
        enemy.animation.play(enemy .landAnim, false, enemy .attackloop);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // No gravity or ground snap runs in this state; only the snap height is refreshed while
        // the tank is upright.
        if (enemy.rotation == 0)
            enemy.hitStunTime = enemy.collision.getMaxY();
    }

    @Override
    public void deallocateState() {
        if (disposed)
            return;
        disposed = false;
    }
}
