/*
 * Plays a swimmer's death. On entry it plays the stun animation once and stops the flicker timer.
 * Each update lowers y by 2, and the end of the animation restarts the death timer. Triggers 259
 * and 260 each play a randomly chosen sound from their own range of sound ids at the enemy's
 * volume, as often as they fire.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateSwimDie extends EnemyState {
    public StateSwimDie(Enemy enemy) {
        super(6, enemy);
    }

    @Override
    public void onAnimationComplete(int id) {
        if(id == enemy.stunAnim) enemy.restartDeathTimer();
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
        if (triggerId == 259) {
            SoundManager.playSoundVolume(PlatformService.randomIntRange(251, 255),enemy.volume, false);
        }
        if (triggerId == 260) {
            SoundManager.playSoundVolume(PlatformService.randomIntRange(271,276),enemy.volume, false);
        }
    }

    @Override
    public void enter() {
        enemy.animation.play(enemy.stunAnim, false, 1);
        enemy.flickerTimer.stop();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void update() {
        // Only enemies spawned by a wave are marked for removal once outside the paint rectangle.
        if(!Utility.overlapsRect(enemy, PolygonMap.paintRect) && enemy.parentWave != null){
            this.enemy.setRemove(true);
        }
        // Moves by a fixed 2 per update, regardless of velocity or ground.
        enemy.position.y -= 2.0f;
    }
}
