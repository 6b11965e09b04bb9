/*
 * Runs a swimmer's grenade cycle. Entry checks the shoot range and then plays fall once; when fall
 * ends, the idle animation repeats standloop times before fall plays again. Only trigger 10 fires
 * onAttackEvent. Each idle completion with the player out of shoot range requests dieState. update
 * tilts the body from the tip bone and keeps it facing the player.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateSwimGrenadeAttack extends EnemyState {

    /**
     * Counts the idle repetitions left before fall plays again; it is reset from standloop
     * whenever fall ends.
     */
    public int throwsLeft;

    public StateSwimGrenadeAttack(Enemy enemy) {
        super(5, enemy);
    }

    public boolean isReleasing10 = false;
    @Override
    public void deallocateState() {
        // The guard makes any nested call during super.deallocateState() return at once.
        if(isReleasing10)return;
        isReleasing10 = true;
        super.deallocateState();
        isReleasing10 = false;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == enemy.idleAnim) {

            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
                return;
            }

            // Example with standloop 2: the first idle end leaves 1 and repeats idle, and the
            // second reaches 0 and plays fall.
            if (--throwsLeft == 0) {
                enemy.animation.play(enemy.fallAnim, false, 1);
            } else {
                enemy.animation.play(enemy.idleAnim, true, 1);
            }
            return;
        }

        if (id == enemy.fallAnim) {
            throwsLeft = enemy.standloop;
            enemy.animation.play(enemy.idleAnim, true, 1);
        }
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
        // Other trigger ids in these animations are ignored.
        if (triggerId == 10)
            enemy.onAttackEvent();
    }

    @Override
    public void enter() {
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        throwsLeft = enemy.standloop;
        enemy.animation.play(enemy.fallAnim, false, 1);

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (enemy.movingDirection == -1) {
            enemy.rotation = 180.0f - EnemyUtils.getTipBoneDistance(enemy);
        } else {
            enemy.rotation = EnemyUtils.getTipBoneDistance(enemy);
        }
        enemy.animation.skeleton.skeleton.setFlipX( enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
    }

}
