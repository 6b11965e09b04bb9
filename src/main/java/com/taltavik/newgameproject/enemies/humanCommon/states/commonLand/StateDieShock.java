/*
 * Plays a shock death. Enter starts hitAnimA and stops flickering. When hitAnimA completes, a
 * human enemy's currentHP is forced to 0 and the death timer restarts. Update handles only
 * falling, landing and off-screen removal of wave enemies. Events 259 and 260 share one
 * soundPlayed flag, so the first event plays its sound and all later events stay silent until the
 * next enter.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateDieShock extends EnemyState {

    /**
     * Reset in enter and set by the first sound played, which blocks every further sound in this
     * entry.
     */
    public boolean soundPlayed;
    /**
     * Set only while super.deallocateState() runs, so a re-entrant call returns at once.
     */
    public boolean exiting = false;

    public StateDieShock(Enemy owner) {
        super(13,owner);
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if (AnimID == enemy.hitAnimA) {
            // Only enemies with isHuman get currentHP forced to 0; others keep their value.
            if (enemy.isHuman) {
                enemy.currentHP = 0;
            }
            enemy.restartDeathTimer();
        }
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
        if (EventID == 259) {
            if (!soundPlayed) {
                SoundManager.playSoundVolume(PlatformService.randomIntRange(261, 263), enemy.volume,false);
                soundPlayed = true;
            }
        }
        if (EventID == 260) {
            if (!soundPlayed) {
                SoundManager.playSoundVolume(PlatformService.randomIntRange(281, 283), enemy.volume,false);
                soundPlayed = true;
            }
        }
    }

    @Override
    public void onCollide(GameObject otherObject) {
    }

    @Override
    public void deallocateState() {
        if(exiting)
            return;
        exiting = true;

        super.deallocateState();

        exiting = false;
    }

    @Override
    public void enter() {
        soundPlayed = false;
        enemy.aimBone = null;

        enemy.animation.play(enemy.hitAnimA, false, 1);
        enemy.flickerTimer.stop();
    }

    @Override
    public void update() {
        // No horizontal movement is applied in this state.
        EnemyUtils.updateFallingAndLanding(enemy);
        if (!Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
            if (enemy.parentWave != null) {
                enemy.setRemove(true);
            }
        }
    }

    @Override
    public void exit() {
    }
}
