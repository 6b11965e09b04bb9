/*
 * Base for Scorpio boss states: holds the owning scorpio and a numeric stateId fixed at
 * construction, and deallocates that owner during its own teardown. toString gives the concrete
 * class name for debug text.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.newgameproject.enemies.State;

public abstract class ScorpioStates extends State {

    public EnemyBossScorpio scorpio;
    public int stateId;

    public boolean deallocating = false;
    public ScorpioStates(int id, EnemyBossScorpio scorpio) {
        stateId = id;
        this.scorpio = scorpio;
    }

    @Override
    public void deallocateState() {
        // Re-entry guard, so a nested call during teardown returns at once instead of running
        // twice.
        if (deallocating) {
            return;
        }
        deallocating = true;

        if (scorpio !=null){
            scorpio._deallocateClass();
        }
        scorpio = null;
        super.deallocateState();
        deallocating = false;
    }

    @Override
    public String toString(){
        return this.getClass().getSimpleName();
    }

}
