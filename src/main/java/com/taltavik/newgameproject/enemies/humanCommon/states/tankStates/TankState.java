/*
 * Common base for the tank states; it only forwards the state id and owning enemy to EnemyState.
 */
package com.taltavik.newgameproject.enemies.humanCommon.states.tankStates;

import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;

public abstract class TankState extends EnemyState {

    public TankState (int stateId, Enemy parent) {
        super (stateId, parent);
    }
}
