package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

/**
 * Tank state 23: walks toward the player and hands over to the standing state once the player is
 * in shoot range.
 */
public class StateChasePlayer extends TankState {

    public StateChasePlayer(Enemy parent) {
        super(23, parent);
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {

    }

    @Override
    public void enter() {
        // Loops the second walk animation indefinitely and starts moving at the enemy's movement
        // speed.
        enemy.animation.play(enemy.walkAnim2, false, -1);
        enemy.velocity.x = enemy.movementSpeed;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (!enemy.isPlayerInRange()) {
            EnemyUtils.turnAroundAtWall(enemy);
        } else if (enemy.isPlayerInRange() && !enemy.isPlayerInShootRange()) {
            EnemyUtils.tryMoveForward(enemy);

        } else if (enemy.isPlayerInShootRange()) {
            // 10 is the standing state
            enemy.requestState(10);
        }

        // The snap height (twice the depth of the tank's bottom below its origin, so the bottom
        // lands on the ground) is only refreshed while upright; a tilted tank keeps the last one.
        if (enemy.rotation == 0)
            enemy.hitStunTime = 2 * (enemy.collision.getMaxY() - enemy.position.y);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);
    }

}
