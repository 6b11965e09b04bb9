/*
 * Patrols a shielded enemy. Each update may request spawnState when the enemy is alive, the player
 * is available and in both ranges, and the enemy overlaps PolygonMap.paintRect. It then picks a
 * movement branch, checks for low health and applies side collision, gravity and ground collision.
 * No wall turn starts while Constants.SMALL_GUY.TURN is the current animation.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateShieldPatrol extends EnemyState {

    public StateShieldPatrol(Enemy anEnemy) {
        super(19, anEnemy);
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, false, -1);
        enemy.velocity.x = enemy.movementSpeed;
    }

    @Override
    public void update() {
        if (enemy.currentHP > 0 && enemy.isPlayerAvailable()) {
            if (enemy.isPlayerInRange() && enemy.isPlayerInShootRange()) {
                if (Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
                    // There is no return after this request, so the rest of the update still runs,
                    // including the movement branch and the low health check.
                    enemy.requestState(enemy.spawnState);
                }
            }
            if (!Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
                enemy.faceTowardPlayer();
            }
        }

        // Blocked ahead with the player in shoot range and inside paintRect, the enemy faces the
        // player and calls checkForwardMovement. It then stops and plays idleAnim.
        if (!enemy.canMoveForward && enemy.isPlayerInShootRange() && Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
            enemy.faceTowardPlayer();
            EnemyUtils.checkForwardMovement(enemy);
            enemy.velocity.x = 0;
            enemy.animation.play(enemy.idleAnim, false, -1);
        } else if (enemy.isPlayerInShootRange() || EnemyUtils.isPlayerInRange(enemy)) {
            // Only EnemyUtils.isPlayerInRange stops the enemy; shoot range alone keeps the current
            // speed.
            if (EnemyUtils.isPlayerInRange(enemy)) {
                enemy.faceTowardPlayer();
                enemy.velocity.x = 0;
                enemy.animation.play(enemy.idleAnim, false, -1);
            } else {
                // turnAroundAtWall is skipped while the TURN animation plays, so no new wall turn
                // starts until it is replaced.
                if (enemy.animation.animationId != Constants.SMALL_GUY.TURN)
                    EnemyUtils.turnAroundAtWall(enemy);
            }
        } else {
            // Switches back to walkAnim2 only when coming out of idleAnim, so a walk already
            // playing is not restarted.
            if (enemy.animation.animationId == enemy.idleAnim) {
                enemy.animation.play(enemy.walkAnim2, false, -1);
            }
            enemy.velocity.x = enemy.movementSpeed;
            if (enemy.animation.animationId != Constants.SMALL_GUY.TURN)
                EnemyUtils.turnAroundAtWall(enemy);
        }
        // This check follows the movement branches, so one frame can request both spawnState and
        // state 20; which one takes effect depends on requestState.
        if (enemy.isLowHealth()) {
            // state 20 is StateShieldGone
            enemy.requestState(20);
        }
        // Side collision is updated before gravity and ground collision.
        EnemyUtils.updateSideCollisionPoly(enemy);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundCollision(enemy);

        enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
        enemy.updateTargetAngle();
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
