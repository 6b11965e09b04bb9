/*
 * Holds a swimmer in a looping idle animation until the player can be attacked. While the swimmer
 * is alive and the player is available and in range, each update tilts the body from the tip bone,
 * turns toward the player, and requests spawnState once the player enters shoot range. The
 * skeleton is mirrored every update, even when those checks fail.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateSwimIdle extends EnemyState {

    public StateSwimIdle(Enemy enemy) {
        super(4, enemy);
    }

    @Override
    public void onAnimationComplete(int id) {}

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {}

    @Override
    public void enter() {
        enemy.animation.play(enemy.idleAnim, true, -1);
    }

    @Override
    public void exit() {}

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void update() {
        if (enemy.currentHP > 0 && enemy.isPlayerAvailable() && enemy.isPlayerInRange()) {
            if (enemy.movingDirection == -1) {
                // Moving left mirrors the angle around 180.
                enemy.rotation = 180.0f - EnemyUtils.getTipBoneDistance(enemy);
            } else {
                enemy.rotation = EnemyUtils.getTipBoneDistance(enemy);
            }
            enemy.faceTowardPlayer();

            if (enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.spawnState);
            }
        }

        enemy.animation.skeleton.skeleton.setFlipX( enemy.facingDirection == -1);
    }
}
