/*
 * Plays the tank's stun animation once on entry and stops its flicker timer. When that animation
 * ends, the death timer restarts, and if the tank's parent entity is a running army truck (ID
 * 316), the truck dies too. Each update keeps the tank grounded and removes it once it is outside
 * the paint rectangle while still in a wave.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyArmyTruckRun;

public class StateTankDie extends TankState {
    public StateTankDie (Enemy parent) {
        super(25, parent);
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id == enemy.stunAnim) {
            enemy.restartDeathTimer();
            Entity entity = enemy.parent;
            // 316 is the running army truck
            if (entity != null && entity.ID == 316)
                ((EnemyArmyTruckRun) entity).die();
        }
    }

    @Override
    public void onAnimationEvent(int event, float currentFrame, String name) {

    }

    @Override
    public void enter() {
        enemy.animation.play (enemy.stunAnim, false, 1);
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
        if (enemy.rotation == 0)
            enemy.hitStunTime = 2 * (enemy.collision.getMaxY() - enemy.position.y);

        // Removal applies only to tanks that still have a parentWave; a tank without one, such as
        // one that entered the ride state, stays when outside PolygonMap.paintRect.
        if (!Utility.overlapsRect(enemy, PolygonMap.paintRect) && enemy .parentWave != null)
            enemy .setRemove(true);

        EnemyUtils.applyGravity(enemy);
        EnemyUtils.snapToGround(enemy, enemy.hitStunTime);
    }


}
