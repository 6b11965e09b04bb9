/*
 * Keeps the jetpack enemy idle until it can engage the player. While its HP is above zero and the
 * player is available and in range, it turns toward the player, and it requests the spawn state
 * once the player is also in shoot range.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateJetpackIdle extends EnemyState{

    public StateJetpackIdle(Enemy enemy) {
        super(129, enemy);
    }

    @Override
    public void update() {
        // The target angle is updated only while the player is outside shoot range.
        if (!enemy.isPlayerInShootRange()){
            enemy.updateTargetAngle();
        }
        // With HP at 0 or below the enemy never leaves idle from here, but its skeleton flip still
        // follows its facing.
        if (enemy.currentHP > 0) {
            if (enemy.isPlayerAvailable() && enemy.isPlayerInRange()) {
                enemy.faceTowardPlayer();
                if (enemy.isPlayerInShootRange()) {
                    enemy.requestState(enemy.spawnState);
                }
            }
        }
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onAnimationComplete(int animId) {}

    @Override
    public void onAnimationEvent(int i, float v, String s) {}

    @Override
    public void onCollide(GameObject gameObject) {}

    @Override
    public void enter() {
        enemy.animation.play(enemy.idleAnim, false, -1);
    }

    @Override
    public void exit() {}

}
