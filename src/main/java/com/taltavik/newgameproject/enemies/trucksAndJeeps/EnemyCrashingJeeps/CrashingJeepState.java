/*
 * Base for the crashing jeep's states, holding the owning jeep and the state id; toString returns
 * the concrete class's simple name.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.newgameproject.enemies.State;

public abstract class CrashingJeepState extends State {

    public EnemyCrashingJeep jeep;

    public CrashingJeepState(int id, EnemyCrashingJeep jeep) {
        this.stateId = id;
        this.jeep = jeep;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public boolean deallocating30 = false;
    @Override
    public void deallocateState() {
        // Deallocating a state also deallocates its jeep; the flag blocks the loop back from the
        // jeep's _deallocateClass.
        if(deallocating30)return;
        deallocating30 = true;

        if(jeep != null) {
            jeep._deallocateClass();
        }
        jeep = null;

        super.deallocateState();
        deallocating30 = false;
    }
}
