/*
 * Base for every state in this package. It binds a state id to the enemy it drives and, on
 * release, deallocates that enemy and drops the reference. A re-entry flag stops the enemy's own
 * release from looping back into this method. toString returns the concrete class name, such as
 * StateFlyFlip.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states;

import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.State;

public abstract class EnemyState extends State {
    public Enemy enemy;

    public EnemyState(int stateId, Enemy enemy) {
        // stateId is the key states use to request each other. For example, 33 is StateFlyFlip and
        // 2300 is StateHeliChasePlayer.
        this.stateId = stateId;
        this.enemy = enemy;
    }

    public boolean isReleasing = false;

    @Override
    public void deallocateState() {
        // Guards against re-entry while releasing references.
        if (isReleasing) return;
        isReleasing = true;

        // The enemy reference is cleared after release, so later callbacks that reach this state
        // would see null.
        if (enemy != null) enemy._deallocateClass();
        enemy = null;

        super.deallocateState();
        isReleasing = false;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
