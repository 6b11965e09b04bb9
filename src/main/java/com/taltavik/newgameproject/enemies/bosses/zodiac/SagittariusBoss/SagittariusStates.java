package com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss;

import com.taltavik.newgameproject.enemies.State;

/**
 * Base for Sagittarius states, holding the id and owning boss; teardown also tears down the boss,
 * and exiting prevents recursion when the boss calls back in.
 */
public abstract class SagittariusStates extends State {
    public int stateId;
    public EnemyBossSagittarius boss;
    public SagittariusStates(int idOfState,EnemyBossSagittarius enemy)
    {
        stateId = idOfState;
        boss     = enemy;
    }
    public boolean exiting = false;
    @Override
    public void deallocateState() {
        if (exiting) return;
        exiting = true;
        if (boss != null)
            boss._deallocateClass();
        // The boss reference is cleared once the boss teardown has run.
        boss = null;
        super.deallocateState();
        exiting = false;
    }
    public String toString() {
        return getClass().getSimpleName();
    }

}
