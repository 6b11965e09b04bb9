package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

/**
 * Death state for the army truck, which plays no death animation and only waits to leave the
 * update area.
 */
public class ArmyTruckStateDie extends EnemyState {

    public ArmyTruckStateDie(Enemy enemy) {
        super(11, enemy);
    }


    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        // Zeroing HP on entry keeps the truck counted as dead however this state was reached.
        enemy.currentHP = 0;
        // As for any enemy killed by damage, the wreck no longer collides (its acid body hurt the
        // player walking past it).
        enemy.collision.setLayerName("ignoreCollisions");
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        // Remove the wreck once it leaves the update area
        if(!enemy.areObjectBoundsInsideRect(PolygonMap.updateRect)){
            // Removal waits until the bounds are fully outside the update area, so a partly
            // visible wreck stays.
            enemy.setRemove(true);
        }
    }
}
