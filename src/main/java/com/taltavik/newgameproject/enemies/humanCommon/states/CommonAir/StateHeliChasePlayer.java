/*
 * Chase state (id 2300) for a helicopter. StateHeliAttackBomb requests it when the player gets out
 * of range. It starts idle with velocity.x at movementSpeed. Each update requests spawnState once
 * the player is within range, reverses direction when blocked ahead, and otherwise closes in on
 * the player. It re-aims movingDirection only when more than 100 units away, so it does not flip
 * back and forth while overhead.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.tankStates.TankState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class StateHeliChasePlayer extends TankState {

    public StateHeliChasePlayer(Enemy enemy) {
        super(2300, enemy);
    }

    @Override
    public void onAnimationComplete(int trackId) {
    }

    @Override
    public void onAnimationEvent(int trackId, float duration, String eventName) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.idleAnim, false, -1);
        this.enemy.velocity.x = enemy.movementSpeed;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

        float xDiff = Math.abs(ViewGameplay.player.position.x - enemy.position.x);
        if (xDiff < enemy.range) {
            // Updating continues this frame after the request, so one more chase step can run.
            enemy.requestState(enemy.spawnState);
        }

        if (enemy.rotation == 0) {
            // Only while unrotated, hitStunTime takes the collision box's maximum Y.
            enemy.hitStunTime = enemy.collision.getMaxY();
        }

        EnemyUtils.checkForwardMovement(enemy);

        if (enemy.canMoveForward) {
            chasePlayerX();
        } else enemy.movingDirection = -enemy.movingDirection;

        if (Math.abs(ViewGameplay.player.position.x - enemy.position.x) > 100) {
            enemy.updateMovingDirection();
        }


    }

    // Eases toward the player when close, otherwise moves normally.
    private void chasePlayerX() {

        // Under 45% of the animation width it closes 4.5% of the gap per frame, under the
        // full value 2%, else normal movement.
        if (Math.abs(enemy.position.x - ViewGameplay.player.position.x) < enemy.animation.getWidth() * 0.45) {
            // With an animation width of 200, gaps under 90 use 4.5%: at x 0 with the player at
            // 80, the helicopter moves to 3.6. Gaps from 90 up to 200 use 2%: with the player at
            // 150, it moves to 3.
            enemy.position.x = Utility.lerp(enemy.position.x, ViewGameplay.player.position.x, 0.045f);
        } else if (Math.abs(enemy.position.x - ViewGameplay.player.position.x) < enemy.animation.getWidth()) {
            enemy.position.x = Utility.lerp(enemy.position.x, ViewGameplay.player.position.x, 0.02f);
        } else {
            EnemyUtils.moveHorizontally(enemy);
        }
    }
}
