/*
 * Holds a shielded enemy in place on idleAnim. Each update resets the aim. When the enemy is alive
 * and the player is available, it faces an in-range player and requests spawnState once the player
 * is also in shoot range. It also requests state 20 on low health. Gravity, ground collision and
 * the flip run every frame.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateShieldStand extends EnemyState {

    public StateShieldStand(Enemy anEnemy) {
        super(21, anEnemy);
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.idleAnim, true, -1);
    }

    @Override
    public void update() {
        // The aim is reset at the start of every frame, and this state never sets a target angle
        // itself.
        enemy.resetAim();
        if (enemy.currentHP > 0 && enemy.isPlayerAvailable()) {
            if (enemy.isPlayerInRange()) {

                enemy.faceTowardPlayer();
                if (enemy.isPlayerInShootRange()) {
                    enemy.requestState(enemy.spawnState);
                }
            }
            // Low health is checked only while the enemy is alive and the player is available, and
            // after the spawnState request, so both can be requested in one frame.
            if (enemy.isLowHealth()) {
                // state 20 is StateShieldGone
                enemy.requestState(20);
            }
        }
        // Facing is updated even when the player is out of range or unavailable.
        enemy.faceTowardPlayer();
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onCollide(GameObject anotherGameObject) {

    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int eventID, float frameID, String event) {

    }

    @Override
    public void exit() {

    }
}
