/*
 * Base for every giant robo state: it stores the state id and a typed `robo` reference, and its
 * teardown also tears down the boss, guarded against the resulting mutual calls.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

abstract class EnemyGiantRoboStates extends EnemyState {


    public EnemyBossGiantRobo robo;
    public boolean deallocating4 = false;


    public EnemyGiantRoboStates(int id, EnemyBossGiantRobo enemyBossDroZ2) {
        super(id, enemyBossDroZ2);
        this.stateId = id;
        this.robo = enemyBossDroZ2;
    }

    /**
     * The flag stops re-entry when `robo._deallocateClass` calls back into this state.
     */
    @Override
    public void deallocateState() {
        if (this.deallocating4) {
            return;
        }
        this.deallocating4 = true;
        if (this.robo != null) {
            this.robo._deallocateClass();
        }
        this.robo = null;
        super.deallocateState();
        this.deallocating4 = false;
    }


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


}
