/*
 * Moves a jetpack enemy toward the player until the player is in shoot range, then requests the
 * spawn state. Entry starts the walk loop and the attack cooldown timer and points velocity at the
 * player's delayed position. On each update, while the enemy is alive and the player is available
 * and in range, it either follows its pathway or, without one, points velocity at the delayed
 * position again whenever the cooldown timer fires. Velocity is then added to position.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateJetpackPatrol extends EnemyState {

    public StateJetpackPatrol(Enemy enemy){
        super(126, enemy);
    }

    @Override
    public void update() {
        // Aim is reset every frame, whichever branch follows.
        enemy.resetAim();

        if (enemy.currentHP > 0) {
            if (enemy.isPlayerAvailable() && enemy.isPlayerInRange()) {
                enemy.faceTowardPlayer();

                if (enemy.isPlayerInShootRange()) {
                    enemy.requestState(enemy.spawnState);
                } else {
                    if (enemy.pathWay != null){
                        enemy.followPathWay();
                    } else {
                        // Without a pathway the heading changes only when the timer update returns
                        // true, so between those times the enemy keeps moving along its last
                        // heading.
                        if (enemy.attackCooldownTimer.update()) {
                            enemy.velocity = Utility.normalizedVector(enemy.position, ViewGameplay.player.delayedPosition);
                        }
                    }
                    // Position advances by velocity on both the pathway branch and the direct
                    // branch, but not on the frame that requests spawn.
                    enemy.position.x += enemy.velocity.x;
                    enemy.position.y += enemy.velocity.y;
                }
            }
        }
        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }

    @Override
    public void onAnimationComplete(int i) {

    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, true, -1);
        enemy.attackCooldownTimer.play();
        Player player = ViewGameplay.player;
        // With no player at entry, velocity keeps its previous value until something re-aims it.
        if (player != null){
            enemy.velocity = Utility.normalizedVector(enemy.position, player.delayedPosition);
        }
    }

    @Override
    public void exit() {
    }
}
