/*
 * Moves the submarine enemy. enter loops walkAnim2 and sets velocity.x to movementSpeed. While
 * alive, with the player out of shoot range and not ignored, it steps horizontally when the side
 * is clear. Otherwise it closes a vertical gap to the player larger than rangeY, or requests
 * spawnState when aligned and not touching. Touching an ID 100 object sets playerNear, which
 * carries the enemy along with the player's movingDirection until it is half the animation width
 * away.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateSubmarineMove extends EnemyState {
    /**
     * The sign of the vertical step: -1 when the player's y is below headBone's world y, 1
     * otherwise, and 0 while playerNear.
     */
    public float moveDirection = 1;
    public boolean playerNear;
    public boolean exiting = false;

    public StateSubmarineMove(Enemy enemy) {
        super(134, enemy);
    }

    @Override
    public void deallocateState() {
        if (exiting) {
            return;
        }
        exiting = true;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.walkAnim2, false, -1);
        enemy.velocity.x = enemy.movementSpeed;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {
        if (other.ID == 100) {
            playerNear = true;
        }
    }

    @Override
    public void update() {
        if (enemy.currentHP > 0) {
            if (!enemy.isPlayerInShootRange() && !ViewGameplay.player.isIgnoredByEnemies()) {
                EnemyUtils.checkSideClear(enemy);
                if (enemy.canMoveForward) EnemyUtils.moveHorizontally(enemy);
            } else {
                // Only a vertical gap larger than rangeY moves the enemy vertically; within rangeY
                // it switches state instead.
                if (Math.abs(ViewGameplay.player.position.y - enemy.headBone.getWorldY()) > enemy.rangeY) {
                    updateMoveDirection();
                    // When handleCeilingCollision returns false, y becomes a lerp between the
                    // stepped y (position.y + moveDirection * velocity.y) and the current y, with
                    // factor 0.001.
                    if (!EnemyUtils.handleCeilingCollision(enemy))
                        enemy.position.y = Utility.lerp(enemy.position.y + moveDirection * enemy.velocity.y, enemy.position.y, 0.001f);
                } else if (!playerNear) {
                    enemy.requestState(enemy.spawnState);
                }
            }
        }

        if (playerNear) {
            // With movementSpeed 2 and movingDirection -1, x shifts by -2 each frame while
            // touching.
            enemy.position.x += enemy.movementSpeed * ViewGameplay.player.movingDirection;
        }

        // The flag clears once x is half the animation's getWidth value or more away from the
        // player on either side.
        if (enemy.position.x >= ViewGameplay.player.position.x + enemy.animation.getWidth() / 2 || enemy.position.x <= ViewGameplay.player.position.x - enemy.animation.getWidth() / 2) {
            // With an animation width of 100, the flag clears once x is 50 or more from the
            // player's x.
            playerNear = false;
        }

        // Ground snap runs every frame, even at zero HP.
        EnemyUtils.updateGroundSnap(enemy);
    }

    public final void updateMoveDirection() {
        if (playerNear) {
            moveDirection = 0;
        } else if (ViewGameplay.player.position.y < enemy.headBone.getWorldY()) {
            moveDirection = -1;
        } else {
            moveDirection = 1;
        }
    }
}
