/*
 * Base class for the ant boss's states. It holds the owning boss and a state id. Deallocating a
 * state also deallocates the boss, and the releasing flag stops the boss's call back into this
 * state from looping.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.newgameproject.enemies.State;

abstract class AntBossStates extends State {
    public EnemySemiBossAnt ant;
    public boolean releasing=false;

    public AntBossStates(int stateId, EnemySemiBossAnt ant) {
        this.stateId = stateId;
        this.ant = ant;
    }
    @Override
    public void deallocateState() {
        if (releasing) return;
        releasing = true;
        if (ant != null) ant._deallocateClass();
        ant = null;
        super.deallocateState();
        releasing = false;
    }
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
