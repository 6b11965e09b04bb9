/*
 * Base for the tank's states: it stores the state id and the owning tank. On deallocation it tears
 * down the whole tank once, guarded against re-entry, and then drops the reference. toString()
 * gives the concrete class name.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.taltavik.newgameproject.enemies.State;

abstract class MotherTankStates extends State {
    public boolean isDeallocating = false;
    public EnemySemiBossMotherTank tank;

    public MotherTankStates(int stateId, EnemySemiBossMotherTank tank) {
        this.stateId = stateId;
        this.tank = tank;
    }

    @Override
    public void deallocateState() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (tank != null)
            tank._deallocateClass();
        tank = null;
        super.deallocateState();
        isDeallocating = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
