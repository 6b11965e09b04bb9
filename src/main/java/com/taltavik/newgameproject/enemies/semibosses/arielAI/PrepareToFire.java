/*
 * Charging state, id 3: while hovering, it grows the shutter scale from 1 by 0.008 per update.
 * Once the charge passes 1.75, it returns to the state that switched here, found by
 * previousState's stateId.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;

public class PrepareToFire extends AerialAIState {
    public float chargeLevel = 1;
    public boolean exiting5 = false;
    public PrepareToFire(EnemySemiBossAerialAI owner) {
        super(3, owner);
    }

    @Override
    public void onAnimationComplete(int animationID) {

    }

    @Override
    public void onAnimationEvent(int animationID, float trackTime, String eventName) {

    }

    @Override
    public void enter() {
        chargeLevel = 1;
        owner.isImmune = false;
    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocateState() {
        if(exiting5) return;
        exiting5 = true;
        super.deallocateState();
        exiting5 = false;
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {
        hover();
        // Starting from 1, about 94 updates pass before the charge exceeds 1.75 ((1.75 - 1) /
        // 0.008 = 93.75), and immunity drops once the scale passes 1.2.
        chargeLevel += 0.008;
        // Once the shutter is fully open, resume the state that asked for it.
        if(chargeLevel > 1.75)
            owner.changeState(owner.previousState.stateId);

        owner.shutterBone.setScale(chargeLevel);

        owner.animation.advance();
        owner.collision.updateBounds();
    }
}
