/*
 * Runs the jetpack enemy's normal death. Entry plays the stun animation once and stops the flicker
 * timer; each update keeps falling and landing movement going, and the end of the stun animation
 * restarts the death timer. Animation events 259 and 260 each pick a random sound from their own
 * id range, and an enemy that belongs to a wave is flagged for removal once it no longer overlaps
 * the paint rectangle.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateJetpackDieNormal extends EnemyState{
    /**
     * Re-entry guard that stops a nested deallocateState call while the superclass call is
     * running.
     */
    public boolean superRunning = false;
    /**
     * Id of the last randomly chosen sound, overwritten by each matching event.
     */
    public int soundId;

    public StateJetpackDieNormal(Enemy enemy){
        super(132, enemy);
    }

    @Override
    public void deallocateState() {
        if (superRunning){
            return;
        }
        superRunning = true;
        super.deallocateState();
        superRunning = false;
    }

    @Override
    public void update() {
        EnemyUtils.updateFallingAndLanding(enemy);
        // Removal needs both conditions, so an enemy without a parent wave stays even outside
        // paintRect.
        if (!Utility.overlapsRect(enemy, PolygonMap.paintRect) && enemy.parentWave != null) {
            enemy.setRemove(true);
        }
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == enemy.stunAnim){
            // The death timer starts counting again only after the stun animation has finished.
            enemy.restartDeathTimer();
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float frameTime, String eventName) {
        if (eventId == 259){
            soundId = PlatformService.randomIntRange(251, 255);
            SoundManager.playSimple(soundId, false);
        }
        if (eventId == 260){
            soundId = PlatformService.randomIntRange(271, 276);
            SoundManager.playSimple(soundId, false);
        }
    }

    @Override
    public void onCollide(GameObject other) {}

    @Override
    public void enter() {
        enemy.animation.play(enemy.stunAnim, false, 1);
        enemy.flickerTimer.stop();
    }

    @Override
    public void exit() {}
}
