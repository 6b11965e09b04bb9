package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.newgameproject.enemies.State;

/**
 * Base for Gemini boss states, holding the numeric id and the owning boss, with a guarded teardown
 * that also tears down the boss.
 */
public abstract class GeminiStates extends State {
    public int stateId;
    public EnemyBossGemini boss;

    public GeminiStates(int idOfState,EnemyBossGemini enemy)
    {
        stateId = idOfState;
        boss     = enemy;
    }

    public boolean exiting = false;

    @Override
    public void deallocateState() {
        // The exiting flag stops recursion when the boss teardown calls back into this state.
        if (exiting) return;
        exiting = true;
        if (boss != null)
            boss._deallocateClass();
        boss = null;
        super.deallocateState();
        exiting = false;
    }

    public String toString() {
        return getClass().getSimpleName();
    }
}
