/*
 * Final state of the ant boss. Entering it stops all motion, plays the death animation once and
 * shakes the camera, and the next completed animation of any id flags the boss for removal.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class DeadState extends AntBossStates {
    public DeadState(int stateId, EnemySemiBossAnt ant) {
        super(stateId, ant);
    }

    @Override
    public void onAnimationComplete(int id) {
        ant.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int animID, float trackTime, String name) {

    }

    @Override
    public void enter() {
        ant.velocity.x=0;
        ant.velocity.y=0;
        ant.animation.play(Constants.ANT_BOSS.DIE,false,1);
        ant.shakeCameraOnHit();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
    @Override
    public void update() {

    }
}
