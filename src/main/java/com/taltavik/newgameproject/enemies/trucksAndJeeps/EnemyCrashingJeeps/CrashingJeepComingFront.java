/*
 * Drives a jeep through the one-shot coming-front animation while it is untargetable and ignores
 * collisions, then hands it to the follow-player state, id 6.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class CrashingJeepComingFront extends CrashingJeepState{
    public CrashingJeepComingFront(EnemyCrashingJeep jeep)
    {
        super(1, jeep);
    }


    @Override
    public void update() {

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
        // Follow-player's enter reads this animation id to choose FOLLOW_FROM_FRONT, so switching
        // on completion keeps that choice intact.
        jeep.animation.play(Constants.POLICEJEEP.COMING_FRONT, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }
}
