/*
 * Holds the boss reference and numeric state id shared by every Komodo state, and deallocates the
 * boss when a state is deallocated.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.newgameproject.enemies.State;

/**
 * Base class of all Komodo Boss States.
 * <br>Contains a reference of {@link EnemyBossKomodo} class.
 */

public abstract class KomodoStates extends State {
    public EnemyBossKomodo boss;
    public int stateId;
    public boolean disposing = false;
    public KomodoStates(int stateID, EnemyBossKomodo boss) {
        this.stateId = stateID;
        this.boss = boss;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void deallocateState(){
        // The flag stops nested calls during teardown from running it a second time; it is cleared
        // again at the end.
        if (disposing == true) {
            return;
        }
        disposing = true;

        if (boss != null) {
            boss._deallocateClass();
        }
        boss = null;
        super.deallocateState();
        disposing = false;
    }
}
