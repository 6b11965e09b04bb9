/*
 * Idle combat state, id 1: the boss hovers after the player and eases its shutter toward scale 1.
 * Each time its attackInterval timer elapses, it switches to an attack state id drawn from the
 * owner's attack pool.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;

public class Fly extends AerialAIState{
    public boolean exiting4 = false;
    public Timer flyTimer;
    public Fly(EnemySemiBossAerialAI owner) {
        super(1, owner);
        // The timer is created and started once here; enter does not reset it, so it keeps
        // counting across visits.
        flyTimer = new Timer(owner.attackInterval);
        flyTimer.play();
    }

    @Override
    public void onAnimationComplete(int animationID) {

    }

    @Override
    public void onAnimationEvent(int animationID, float trackTime, String eventName) {

    }

    @Override
    public void enter() {
        owner.animation.play(Constants.AERIAL_AI.idleAnim, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocateState() {
        // The guard covers disposing the timer and then tearing down the owner through the base.
        if(exiting4) return;
        exiting4 = true;
        if(flyTimer != null){
            flyTimer.dispose();
        }
        flyTimer = null;
        super.deallocateState();
        exiting4 = false;
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {
        hover();

        owner.shutterBone.setScale(Utility.lerp(owner.shutterBone.getScaleX(), 1, 0.02f));

        if(flyTimer.update()) {
            owner.changeState((Integer)owner.attackPool.acquire());
        }

        owner.animation.advance();
        owner.collision.updateBounds();
    }
}
