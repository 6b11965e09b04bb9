/*
 * Plays a knockback death. Enter launches the enemy with knockbackVelocity, using the y component
 * negated, and starts deathAnim2, whose completion restarts the death timer. Each update applies
 * gravity and ground snapping, then moves the enemy by its velocity and stops horizontal motion
 * once it is grounded. Enemies with a parentWave are flagged for removal when they leave
 * PolygonMap.paintRect. Events 259 and 260 play a random sound from their own id ranges.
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

public class StateDieKnockBack extends EnemyState {
    public StateDieKnockBack(Enemy owner) {
        super(14,owner);
    }

    @Override
    public void onAnimationComplete(int AnimID) {
        if (AnimID == enemy.deathAnim2) {
            enemy.restartDeathTimer();
        }
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {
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
        enemy.aimBone = null;

        enemy.animation.play(enemy.deathAnim2, false, 1);

        enemy.velocity.x = enemy.knockbackVelocity.x;
        enemy.velocity.y = -enemy.knockbackVelocity.y;
        // Cleared so the launch starts airborne; update zeroes velocity.x only after isOnGround is
        // set again.
        enemy.isOnGround = false;
        enemy.flickerTimer.stop();
    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.updateGroundSnap(enemy);
        enemy.position.x += enemy.velocity.x;
        enemy.position.y += enemy.velocity.y;
        EnemyUtils.checkForwardMovement(enemy);
        if (enemy.isOnGround) {
            enemy.velocity.x = 0;
        }
        // Only enemies with a parentWave are removed off-screen; any others stay in the world
        // after leaving paintRect.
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
