/*
 * Base for the boss's states: each holds its state id and a back-reference to the boss it drives,
 * and overrides the callbacks the boss forwards; onVfxComplete does nothing by default.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.enemies.State;

public abstract class EnemyBossWallMachineStates extends State {
    public boolean deallocating = false;


    public EnemyBossWallMachine boss;
    public int stateId;

    public EnemyBossWallMachineStates(int stateId, EnemyBossWallMachine boss){
        this.stateId = stateId;
        this.boss = boss;
    }

    @Override
    public void deallocateState() {
        // Deallocating the boss deallocates its states, so this flag stops the cycle.
        if(deallocating){
            return;
        }
        deallocating = true;
        if(boss!=null){
            boss._deallocateClass();
        }
        boss = null;
        super.deallocateState();
        deallocating = false;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public void onVfxComplete(AdditiveVFX targetVfx, int trackIndex) {
    }
}
