/*
 * Going-back state, id 5: the jeep becomes untargetable and ignores collisions, and when its
 * animation completes it moves to follow-player, state 6.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class CrashingJeepGoingBack extends CrashingJeepState{
    public CrashingJeepGoingBack(EnemyCrashingJeep jeep)
    {
        super(1, jeep);
    }

    @Override
    public void update() {
        jeep.animation.advance();
        jeep.collision.updateBounds();
    }

    @Override
    public void onAnimationComplete(int id) {
        jeep.changeJeepState(6);
    }

    @Override
    public void onAnimationEvent(int id, float value, String string) {

    }

    @Override
    public void enter() {
        jeep.targetable = false;
        jeep.collision.setLayerName("ignoreCollisions");

        // Only the front jeep, which has no frontJeep, plays GOING_BACK; a back jeep keeps its
        // current animation, and that animation's completion still triggers the switch to 6.
        if(jeep.frontJeep == null) {
            jeep.animation.play(Constants.POLICEJEEP.GOING_BACK, false, 1);
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }
}
