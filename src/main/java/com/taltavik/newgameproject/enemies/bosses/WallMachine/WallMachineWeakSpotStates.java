/*
 * Common base for the weak spot's states, holding a state id and the owning spot. Deallocating a
 * state also deallocates its spot, which in turn deallocates every state, so both sides guard with
 * flags.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.newgameproject.enemies.State;

public abstract class WallMachineWeakSpotStates extends State {
    public int stateId4;
    public WallMachineWeakSpot spot;
    public boolean disposing = false;

    public WallMachineWeakSpotStates(int statedId, WallMachineWeakSpot spot) {
        this.stateId4 = statedId;
        this.spot = spot;
    }
    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (spot != null) {
            spot._deallocateClass();
        }
        spot = null;
        super.deallocateState();
        disposing = false;
    }

    
    @Override
    public String toString() {
        // Returns the concrete class name, which paintDebug shows.
        return this.getClass().getSimpleName();
    }
}
