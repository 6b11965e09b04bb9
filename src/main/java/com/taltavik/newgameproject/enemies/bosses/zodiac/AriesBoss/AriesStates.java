/*
 * Base of the seven Aries boss states: it holds the ids used as keys in EnemyBossAries.states and
 * the boss they all drive, and freeing any state also frees the boss.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.newgameproject.enemies.State;

public abstract class AriesStates extends State {
    public static final int ARIES_FLY = 3;
    public static final int ARIES_ENTER_SCREEN = 1;
    public static final int ARIES_TAKE_POSITION = 2;
    public static final int ARIES_RAM = 5;
    public static final int ARIES_SHOOT_CHASER = 4;
    public static final int ARIES_FORM_ENTER = 6;
    public static final int ARIES_FORM_EXIT = 7;

    public EnemyBossAries boss;
    public int stateId;

    public AriesStates(int id, EnemyBossAries enemy) {
        stateId = id;
        boss = enemy;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
    public boolean deallocating = false;
    @Override
    public void deallocateState() {
        // boss._deallocateClass calls deallocateState on every state, including this one; the flag
        // turns that nested call into a no-op.
        if (deallocating) {
            return;
        }

        deallocating = true;

        if (boss != null) {
            boss._deallocateClass();
        }
        boss = null;
        super.deallocateState();

        deallocating = false;
    }
}
