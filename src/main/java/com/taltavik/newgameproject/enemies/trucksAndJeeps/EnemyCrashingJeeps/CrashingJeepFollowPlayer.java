/*
 * Follow state, id 6: the jeep tracks the player's x until chaseTimer fires, then plays a
 * chase-end animation whose completion sends the jeep, and any companion, to crash state 3.
 * canFollow is static and so shared by every instance: clearing it in one jeep halts following in
 * all of them, and each enter sets it back to true.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps.EnemyCrashingJeeps;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;

public class CrashingJeepFollowPlayer extends CrashingJeepState{

    public Timer chaseTimer;
    public boolean started = false;

    public static void deallocateStatic() {
    }

    public boolean collided;
    public boolean reachedTarget;
    public static boolean canFollow = true;
    public static void enableFollow() {
        canFollow = true;
    }
    public CrashingJeepFollowPlayer(EnemyCrashingJeep jeep) {
        super(1, jeep);
        // chaseTime from the jeep's config sets the chase length; it is read once here, when the
        // jeep builds its states.
        chaseTimer = new Timer(jeep.chaseTime);
    }

    @Override
    public void update() {

        if(chaseTimer.update()) {
            // The front-slot jeep plays the end animations for itself and its companion; a
            // back-slot jeep plays one only for itself.
            if(jeep.currentSlot == jeep.frontSlot) {
                if(jeep.companion != null) {
                    canFollow = false;
                    jeep.companion.animation.play(Constants.POLICEJEEP.CHASE_END_BACK, false, 1);
                    jeep.animation.play(Constants.POLICEJEEP.CHASE_END_FRONT, false, 1);
                }
                else {
                    canFollow = false;
                    jeep.animation.play(Constants.POLICEJEEP.CHASE_END_FRONT,false,  1);
                }

            }
            else {
                canFollow = false;
                jeep.animation.play(Constants.POLICEJEEP.CHASE_END_BACK,  false, 1);
            }
        }

        if(canFollow) {
            // Targets depend on the slot: with the player at x 500 the front jeep heads for 410 at
            // rate 0.02 and the back jeep for 650 at 0.05.
            if(jeep.frontJeep == null) {
                jeep.position.x = Utility.lerp(jeep.position.x, ViewGameplay.player.position.x - 90, 0.02f);
                return;
            }
            jeep.position.x = Utility.lerp(jeep.position.x, ViewGameplay.player.position.x + 150, 0.05f);
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        if(id == Constants.POLICEJEEP.CHASE_END_FRONT) {
            crashJeep();
        }
        if(id == Constants.POLICEJEEP.CHASE_END_BACK) {
            crashJeep();
        }
    }

    @Override
    public void onAnimationEvent(int id, float value, String string) {

    }

    @Override
    public void enter() {
        jeep.collision.setLayerName("ignoreCollisions");

        collided = false;
        reachedTarget = false;
        chaseTimer.play();
        canFollow = true;

        // This compares animationId with an animation constant to pick the follow animation that
        // matches the move it came from.
        if(jeep.animation.animationId == Constants.POLICEJEEP.COMING_FRONT) {
            jeep.animation.play(Constants.POLICEJEEP.FOLLOW_FROM_FRONT, false, -1);
        }
        else {
            jeep.animation.play(Constants.POLICEJEEP.FOLLOW, false, -1);
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }
    public boolean deallocating33 = false;
    @Override
    public void deallocateState() {
        // Same re-entry guard as the other states, since jeep._deallocateClass calls back into
        // deallocateState for every state.
        if(deallocating33)return;
        deallocating33 = true;
        if(chaseTimer != null) {
            chaseTimer.dispose();
        }
        chaseTimer = null;
        super.deallocateState();
        deallocating33 = false;
    }
    /**
     * Either end animation lands here; with a companion both jeeps switch to state 3, the
     * companion first, otherwise only this jeep.
     */
    public final void crashJeep()
    {
        if(jeep.companion != null) {
            jeep.companion.changeJeepState(3);
            jeep.changeJeepState(3);
        }
        else {
            jeep.changeJeepState(3);
        }
    }
}
