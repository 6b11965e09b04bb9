/*
 * Plays a helicopter enemy's death. On entry it plays the stun animation once and launches the
 * helicopter sideways with its hit speed and fall speed. Each update it drifts, falls and tilts
 * until it lands. When the animation ends, the helicopter is marked for removal.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class StateHeliDie extends EnemyState {

    public StateHeliDie(Enemy enemy) {
        super(122, enemy);
    }

    private void tiltWhileFalling() {
        if (enemy.isOnGround) return;
        // Moves rotation 1% of the remaining gap toward 15 each update, so a rotation of 0 becomes
        // 0.15 after one frame and never quite reaches 15.
        enemy.rotation = Utility.lerp(enemy.rotation, 15.0f, 0.01f);

        EnemyUtils.moveHorizontally(enemy);
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundSnap(enemy);
    }

    @Override
    public void onAnimationComplete(int id) {
        enemy.restartDeathTimer();
        enemy.setRemove(true);
        // Clears vertical speed together with the removal flag so the body stops falling for the
        // rest of its life.
        enemy.velocity.y = 0;
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.stunAnim, false, 1);
        enemy.movingDirection = enemy.facingDirection;
        enemy.velocity.x = enemy.hitSpeed;
        enemy.velocity.y = enemy.fallSpeedScale;
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {
        // Only enemies spawned by a wave are culled when they leave the paint rectangle; the tilt
        // and fall still run in the same update.
        if(!Utility.overlapsRect(enemy, PolygonMap.paintRect) && enemy.parentWave != null){
            this.enemy.setRemove(true);
        }
        tiltWhileFalling();
    }
}
