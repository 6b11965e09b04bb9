/*
 * Base for the Zodiac boss states, holding the numeric state id each subclass passes and the boss
 * it drives; toString returns the concrete class name.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.taltavik.newgameproject.enemies.State;

public abstract class ZodiacStates extends State {

    public EnemyBossZodiac boss;
    public int stateId;

    public ZodiacStates(int stateId, EnemyBossZodiac boss) {
        this.stateId = stateId;
        this.boss = boss;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    public boolean deallocatingState = false;
    @Override
    public void deallocateState() {
        // The flag makes a nested call during boss._deallocateClass return at once, so boss and
        // state teardown cannot loop.
        if (deallocatingState) {
            return;
        }
        deallocatingState = true;
        if (boss != null) {
            boss._deallocateClass();
        }
        boss = null;
        super.deallocateState();
        deallocatingState = false;
    }

}
