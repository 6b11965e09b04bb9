/*
 * Drives a truck's spawning phase. Each update moves the truck while its horizontal speed is
 * positive and otherwise starts its spawner. The spawner is ticked only while the truck's child
 * count stays below Constants.MAX_CHILDREN. The constructor casts the enemy once, so it must be an
 * EnemyTruck.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyTruck;

public class TruckStateAttack extends EnemyState {

    public EnemyTruck truck;
    public boolean isExiting = false;

    public TruckStateAttack(Enemy enemy) {
        super(8, enemy);
        truck = (EnemyTruck) enemy;

    }

    @Override
    public void deallocateState() {
        // Guard against re-entrant deallocation
        if (isExiting) return;
        isExiting = true;
        if(truck != null){
            truck._deallocateClass();
        }
        // Clearing the reference makes a repeated call skip _deallocateClass, but enter and update
        // need it non-null.
        truck = null;
        super.deallocateState();
        isExiting = false;
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int frameID, float normalizedTime, String event) {

    }

    @Override
    public void enter() {
        truck.animation.play(truck.idleAnim, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if (truck.velocity.x > 0) {
            EnemyUtils.moveHorizontally(truck);
        } else {
            // Zero or negative speed counts as stopped, so startSpawner runs on every such frame
            // and not just on the first one.
            truck.startSpawner();
        }
        if (truck.spawner != null && truck.childCount < Constants.MAX_CHILDREN) {
            truck.spawner.update();
        }
    }
}
