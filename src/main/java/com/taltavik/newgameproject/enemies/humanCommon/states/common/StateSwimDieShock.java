/*
 * Plays a swimmer's shock death. On entry it clears the sound flag, plays hitAnimA once and stops
 * the flicker timer. Each update lowers y by 2 and marks an off-screen wave member for removal.
 * The end of hitAnimA restarts the death timer.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.common;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateSwimDieShock extends EnemyState {

    /**
     * Set by whichever of triggers 259 or 260 fires first, so at most one shock sound plays per
     * entry.
     */
    public boolean shockSoundPlayed;

    public StateSwimDieShock(Enemy enemy) {
        super(13, enemy);
    }

    public boolean isReleasing9 = false;
    @Override
    public void deallocateState() {
        // The guard makes any nested call during super.deallocateState() return at once; it is
        // reset afterwards.
        if(isReleasing9)return;
        isReleasing9 = true;
        super.deallocateState();
        isReleasing9 = false;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == enemy.hitAnimA)
            enemy.restartDeathTimer();
    }

    @Override
    public void onAnimationEvent(int triggerId, float time, String source) {
        if (triggerId == 259 && !shockSoundPlayed) {
            SoundManager.playSoundVolume(PlatformService.randomIntRange(261, 263),enemy.volume, false);
            shockSoundPlayed = true;
        }
        if (triggerId == 260 && !shockSoundPlayed) {
            SoundManager.playSoundVolume(PlatformService.randomIntRange(281,283),enemy.volume, false);
            shockSoundPlayed = true;
        }
    }

    @Override
    public void enter() {
        // Cleared before the animation starts so its events can play a sound again on a new entry.
        shockSoundPlayed = false;
        enemy.animation.play(enemy.hitAnimA, false, 1);
        enemy.flickerTimer.stop();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if(!Utility.overlapsRect(enemy, PolygonMap.paintRect) && enemy.parentWave != null){
            this.enemy.setRemove(true);
        }
        enemy.position.y -= 2.0f;

    }
}
