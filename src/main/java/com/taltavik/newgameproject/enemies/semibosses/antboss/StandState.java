/*
 * Holds the boss idle until restTimer reports done, then takes the next state ID from attackPool
 * and requests it.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;

class StandState extends AntBossStates {

    public StandState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
        ant.restTimer = new Timer(1.5f);
    }

    @Override
    public void onAnimationComplete(int animID) {
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.STAND, false, -1);
        // While ant.isMoving, the intro cinematic is reset and the rest timer is stopped instead
        // of started.
        if(ant.isMoving) {
            ant.introCinematic.reset();
            ant.restTimer.stop();
        }
        else ant.restTimer.play();



    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        if(ant.restTimer.update()) {
            // attackPool must yield Integer state IDs: another type fails the cast, and null fails
            // the unboxing.
            int attack = (Integer) ant.attackPool.acquire();
            ant.requestState(attack);
        }

    }
}
