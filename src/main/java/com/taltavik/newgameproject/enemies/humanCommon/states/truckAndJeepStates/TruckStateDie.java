/*
 * Plays a truck's death. On enter it resets the tint to opaque white, restarts the death timer and
 * starts the stun animation, and the truck is removed when that animation completes. A truck that
 * belongs to a wave is removed sooner if it leaves the paint area.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public class TruckStateDie extends EnemyState {

    public TruckStateDie(Enemy enemy) {
        super(11, enemy);
    }


    @Override
    public void onAnimationComplete(int animID) {
        if (animID == enemy.stunAnim) {
            enemy.setRemove(true);
        }
    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        enemy.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        enemy.restartDeathTimer();
        enemy.animation.play(enemy.stunAnim, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Trucks with no parent wave are not removed here even when off screen, so they wait for
        // the stun animation to finish.
        if (!Utility.overlapsRect(enemy, PolygonMap.paintRect)) {
            if (enemy.parentWave != null) {
                enemy.setRemove(true);
            }
        }
        // Vertical movement keeps running while the truck dies.
        EnemyUtils.updateVerticalMovement(enemy);
    }
}
