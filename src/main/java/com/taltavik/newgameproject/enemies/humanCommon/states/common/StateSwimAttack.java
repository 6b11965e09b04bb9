/*
 * Runs a swimmer's attack cycle by chaining animations from onAnimationComplete: fall, then spawn
 * looped attackloop times, then land, then idle repeated standloop times, then fall again. Every
 * animation event fires onAttackEvent. Entry and each completion of idle or land check the shoot
 * range and request the enemy's dieState when the player is out of it. update keeps the body
 * tilted from the tip bone and turned toward the player.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateSwimAttack extends EnemyState {
    public int attacksLeft;

    public StateSwimAttack(Enemy enemy) {
        super(2, enemy);
    }

    public boolean isReleasing8 = false;
    @Override
    public void deallocateState() {
        // The guard makes any nested call during super.deallocateState() return at once; it is
        // reset afterwards.
        if(isReleasing8)return;
        isReleasing8 = true;
        super.deallocateState();
        isReleasing8 = false;
    }


    @Override
    public void onAnimationComplete(int id) {
        if (id == enemy.idleAnim) {

            if (!enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.dieState);
                return;
            }

            // The pre-decrement counts idle plays: with standloop 3, idle plays three times before
            // fall starts. A starting count of zero or less never hits zero here.
            if (--attacksLeft == 0) {
                enemy.animation.play(enemy.fallAnim, false, 1);
            } else {
                enemy.animation.play(enemy.idleAnim, true, 1);
            }
            return;
        }

        if (id == enemy.fallAnim) {
            enemy.animation.play(enemy.spawnAnim, false, enemy.attackloop);
            return;
        }

        if (id == enemy.spawnAnim) {
            enemy.animation.play(enemy.landAnim, false, 1);
            return;
        }

        if (id == enemy.landAnim) {
            if (enemy.isPlayerInShootRange()) {
                attacksLeft = enemy.standloop;
                enemy.animation.play(enemy.idleAnim, false, 1);
            } else {
                enemy.requestState(enemy.dieState);
            }
        }
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
        enemy.onAttackEvent();
    }

    @Override
    public void enter() {
        if (!enemy.isPlayerInShootRange()) {
            enemy.requestState(enemy.dieState);
            return;
        }
        attacksLeft = enemy.standloop;
        enemy.animation.play(enemy.fallAnim, false, 1);

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void update()  {

        if (enemy.movingDirection == -1) {
            // Mirrors the tip-bone angle when moving left, so a value of 30 gives 150.
            enemy.rotation = 180.0f - EnemyUtils.getTipBoneDistance(enemy);
        } else {
            enemy.rotation = EnemyUtils.getTipBoneDistance(enemy);
        }
        enemy.animation.skeleton.skeleton.setFlipX( enemy.facingDirection == -1);
        enemy.faceTowardPlayer();
    }
}
