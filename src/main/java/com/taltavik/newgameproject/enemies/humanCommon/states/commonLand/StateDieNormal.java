/*
 * Plays the default death. Enter starts stunAnim, marks the enemy airborne, stops flickering,
 * clears aimBone and calls onSpawned; stunAnim's completion restarts the death timer. Each update
 * carries horizontal velocity into position until the enemy is grounded and removes wave enemies
 * that leave paintRect. It then lets updateFallingAndLanding handle the vertical part. Events 259
 * and 260 each play a random sound from their range.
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

public class StateDieNormal extends EnemyState {

    public StateDieNormal(Enemy owner) {
        super(11,owner);
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if (AnimID == enemy.stunAnim) {
            enemy.restartDeathTimer();
        }
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
        // The two events are checked independently, and each one draws a fresh id: 259 from
        // randomIntRange(251, 255) and 260 from randomIntRange(271, 276).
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
        enemy.animation.play(enemy.stunAnim, false, 1);
        enemy.isOnGround = false;
        enemy.flickerTimer.stop();
        enemy.aimBone = null;
        enemy.onSpawned();
    }

    @Override
    public void update() {
        // The isOnGround tested here comes from the previous update, because
        // updateFallingAndLanding runs last, so one more step of horizontal motion can apply after
        // landing.
        enemy.position.x += enemy.velocity.x;
        if (enemy.isOnGround) {
            enemy.velocity.x = 0;
        }
        if (!Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
            if (enemy.parentWave != null) {
                enemy.setRemove(true);
            }
        }
        EnemyUtils.updateFallingAndLanding(enemy);
    }

    @Override
    public void exit() {

    }
}
