/*
 * Handles a slow death through falling, landing and off-screen removal. Update defers to
 * updateFallingAndLanding and removes wave enemies once they leave PolygonMap.paintRect. Events
 * 259 and 260 each play a random sound, and this state never applies horizontal motion.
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

/**
 * Enemy state with id 15: plays hurtAnim, and the death timer is restarted when hurtAnim
 * completes.
 */
public class StateDieSlow extends EnemyState {

    public StateDieSlow(Enemy owner) {
        super(15,owner);
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if (AnimID == enemy.hurtAnim) {
            enemy.restartDeathTimer();
        }
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
        // Each event draws anew, 259 from randomIntRange(251, 255) and 260 from
        // randomIntRange(271, 276), and nothing limits how often either one plays.
        if (EventID == 259) {
            SoundManager.playSoundVolume(PlatformService.randomIntRange(251, 255), enemy.volume,false);
        }
        if (EventID == 260) {
            SoundManager.playSoundVolume(PlatformService.randomIntRange(271, 276), enemy.volume,false);
        }
    }

    @Override
    public void onCollide(GameObject otherObject) {
    }

    @Override
    public void enter() {
        // aimBone is cleared on entering each death state in this package.
        enemy.aimBone = null;

        // onAnimationComplete restarts the death timer when this animation finishes.
        enemy.animation.play(enemy.hurtAnim, false, 1);
        // flickerTimer is stopped here, as in the other death states.
        enemy.flickerTimer.stop();
    }

    @Override
    public void update() {
        EnemyUtils.updateFallingAndLanding(enemy);
        // Removal needs both conditions, being off paintRect and having a parentWave; enemies
        // without a wave stay.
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
