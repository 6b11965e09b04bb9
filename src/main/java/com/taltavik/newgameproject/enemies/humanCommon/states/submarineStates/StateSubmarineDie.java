/*
 * Knocks the enemy back against its facing direction and plays stunAnim once. Any animation
 * completion then restarts the enemy's death timer.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.submarineStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateSubmarineDie extends EnemyState {
    public StateSubmarineDie(Enemy enemy) {
        super(135, enemy);
    }

    @Override
    public void onAnimationComplete(int animId) {
        enemy.restartDeathTimer();
    }

    @Override
    public void onAnimationEvent(int animId, float animTime, String frameName) {

    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.stunAnim, false, 1);
        // Sets the knockback against the facing. With knockbackVelocity.x 5 and facingDirection 1,
        // velocity.x becomes -5; any other facing keeps 5.
        enemy.velocity.x = enemy.knockbackVelocity.x;
        if (enemy.facingDirection == 1) enemy.velocity.x = -enemy.knockbackVelocity.x;
        // Detaches the enemy from cinematic timelines only while a cinematic is playing.
        if (enemy.isCinematicPlaying) enemy.removeFromCinematicTimeLines();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

    }
}
