/*
 * Walks the enemy and decides each frame whether to engage. If the enemy is alive, the player is
 * available and in both ranges, and the enemy overlaps PolygonMap.paintRect, it requests
 * spawnState and skips the rest of the frame. Otherwise update picks one of three movement
 * branches: blocked, near the player, or free walking. It then applies gravity and ground
 * collision and syncs flip and aim.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StatePatrol extends EnemyState {

    /**
     * Owned by this state and released in deallocateState.
     */
    public Rect bounds = new Rect();
    public boolean exiting = false;

    public StatePatrol(Enemy anEnemy) {
        super(7, anEnemy);
    }

    @Override
    public void deallocateState() {
        // A nested call during teardown returns at once, so bounds is disposed only once.
        if (exiting) return;
        exiting = true;

        if (bounds != null) bounds.dispose();
        bounds = null;

        super.deallocateState();
        exiting = false;
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, false, -1);
        enemy.velocity.x = enemy.movementSpeed;
        enemy.faceTowardPlayer();
    }

    @Override
    public void update() {
        if (enemy.currentHP > 0 && enemy.isPlayerAvailable()) {
            if (enemy.isPlayerInRange() && enemy.isPlayerInShootRange()) {
                if (Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
                    enemy.requestState(enemy.spawnState);
                    enemy.animation.skeleton.skeleton.setFlipX(enemy.facingDirection == -1);
                    enemy.updateTargetAngle();
                    // Returning here skips movement, gravity and ground collision on the hand-off
                    // frame; flip and aim have already been updated just above.
                    return;
                }
            }
            // Outside paintRect, the enemy turns toward the player every frame, whichever branch
            // below runs.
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
            if (EnemyUtils.isPlayerInRange(enemy)) {
                enemy.faceTowardPlayer();
                enemy.velocity.x = 0;
                enemy.animation.play(enemy.idleAnim, false, -1);
            } else {
                EnemyUtils.turnAroundAtWall(enemy);
            }
        } else {
            // Switches back to walkAnim2 only when coming out of idleAnim, so a walk already
            // playing is not restarted every frame.
            if (enemy.animation.animationId == enemy.idleAnim) {
                enemy.animation.play(enemy.walkAnim2, false, -1);
            }
            enemy.velocity.x = enemy.movementSpeed;
            EnemyUtils.turnAroundAtWall(enemy);
        }

        // Gravity and ground collision run after the velocity choice, so they act on this frame's
        // horizontal speed.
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
