/*
 * Runs a swimmer's knife cycle. Entry plays fall once, the end of fall starts standloop idle
 * repetitions, and the last idle end plays fall again. Unlike the grenade and gun attack states,
 * entry does not check the shoot range; only idle completions request dieState when the player is
 * out of range. A hit needs trigger 13 to arm knifeReady and then a collision with an object whose
 * ID is 100.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateSwimKnifeAttack extends EnemyState {

    public int attacksLeft;
    /**
     * Armed by trigger 13 and cleared by each update or by a scoring collision, so one arming
     * yields at most one onAttackEvent.
     */
    public boolean knifeReady;

    public StateSwimKnifeAttack(Enemy enemy) {
        super(5, enemy);
    }

    public boolean isReleasing12 = false;
    @Override
    public void deallocateState() {
        if(isReleasing12)return;
        isReleasing12 = true;
        super.deallocateState();
        isReleasing12 = false;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == enemy.idleAnim) {

            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
                return;
            }

            // With standloop 3, idle plays three times before fall starts again.
            if (--attacksLeft == 0) {
                enemy.animation.play(enemy.fallAnim, false, 1);
            } else {
                enemy.animation.play(enemy.idleAnim, true, 1);
            }
            return;
        }

        if (id == enemy.fallAnim) {
            attacksLeft = enemy.standloop;
            enemy.animation.play(enemy.idleAnim, true, 1);
            return;
        }
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
       if (triggerId == 13) {
           knifeReady = true;
       }
    }

    @Override
    public void enter() {
        attacksLeft = enemy.standloop;
        enemy.animation.play(enemy.fallAnim, false, 1);

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

        if ((other.ID == 100) && knifeReady) {
            enemy.onAttackEvent();
            knifeReady = false;
        }
    }

    @Override
    public void update() {
        // Clearing the flag first means a collision only counts if it arrives after the trigger
        // and before the next update.
        knifeReady = false;
        if (enemy.movingDirection == -1) {
            enemy.rotation = 180.0f - EnemyUtils.getTipBoneDistance(enemy);
        } else {
            enemy.rotation = EnemyUtils.getTipBoneDistance(enemy);
        }
        enemy.animation.skeleton.skeleton.setFlipX( enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
    }
}
