/*
 * Moves a swimmer toward the player until it is in shoot range, then requests spawnState. On entry
 * it loops walkAnim2, starts the attack cooldown timer and aims velocity at the player's delayed
 * position, or at the current position when that is null. Each update, if the swimmer is alive and
 * the player is available and in range, it turns toward the player and either hands off or steers
 * and moves. The skeleton is mirrored every update.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateSwimPatrol extends EnemyState {
    public StateSwimPatrol(Enemy enemy) {
        super(1, enemy);
    }

    @Override
    public void onAnimationComplete(int id) {}

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, true, -1);
        enemy.attackCooldownTimer.play();
        Player player = ViewGameplay.player;
        if (player != null) {
            // Replaces the velocity object outright; when there is no player this is skipped and
            // the old velocity stays.
            enemy.velocity = Utility.normalizedVector(enemy.position,
                    player.delayedPosition != null ?
                            player.delayedPosition :
                            player.position);
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void update() {
        if (enemy.currentHP > 0 && enemy.isPlayerAvailable() && enemy.isPlayerInRange()) {

            enemy.faceTowardPlayer();

            enemy.rotation = enemy.movingDirection == -1 ? 180.0f - EnemyUtils.getTipBoneDistance(enemy) : EnemyUtils.getTipBoneDistance(enemy);

            if (enemy.isPlayerInShootRange()) {
                enemy.requestState(enemy.spawnState);
            } else {
                // A path way takes priority; otherwise velocity is re-aimed at the player's
                // history point 15 each time the cooldown timer fires.
                if (enemy.pathWay != null) {
                    enemy.followPathWay();
                } else if (enemy.attackCooldownTimer.update()) {
                    enemy.velocity.set(Utility.normalizedVector(enemy.position,
                            ViewGameplay.player.getHistoryPoint(15)));
                }

                EnemyUtils.checkSideClear(enemy);
                if (enemy.canMoveForward)
                    enemy.position.x += enemy.velocity.x * enemy.movementSpeed;
                EnemyUtils.updateGroundCollision(enemy);

                // The vertical step is not scaled and is skipped when a ceiling collision is
                // handled or the swimmer is on the ground.
                if (!EnemyUtils.handleCeilingCollision(enemy)) {
                    if (!enemy.isOnGround) {
                        enemy.position.y += enemy.velocity.y;
                    }
                }
            }
        }

        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
    }
}
