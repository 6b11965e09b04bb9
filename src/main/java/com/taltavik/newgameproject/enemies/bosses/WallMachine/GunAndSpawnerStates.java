/*
 * Base class for the states of a gun-and-spawner part: it holds the owning part and the state id.
 * Releasing any state also releases the owning part, so each side guards its teardown with a flag
 * to stop the two calls recursing forever.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.newgameproject.enemies.State;

abstract public class GunAndSpawnerStates extends State {
    public boolean isDeallocating = false;
    public int stateId3;
    public GunAndSpawner spawner;

    public GunAndSpawnerStates(int m, GunAndSpawner spawner) {
        stateId3 = m;
        this.spawner = spawner;
    }

    @Override
    public void deallocateState() {
        if(isDeallocating) return;
        isDeallocating = true;
        if(spawner != null) spawner._deallocateClass();
        spawner = null;
        super.deallocateState();
        isDeallocating = false;
    }

    @Override
    public String toString(){
        // Gives the simple class name, which paintDebug prints for the current state.
        return getClass().getSimpleName();
    }
}
