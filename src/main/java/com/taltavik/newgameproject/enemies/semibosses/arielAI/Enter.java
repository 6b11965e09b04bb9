/*
 * Intro state, id 0, used in a boss scene: the boss drifts toward walkTargetX with the shared
 * wobble while the shutter eases toward scale 1. The first time its x falls inside the window from
 * 20 below to 80 above the target, it starts the intro cinematic; a later fight cue on the owner
 * moves it to Fly.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;

public class Enter extends AerialAIState {
    public boolean reachedTarget;
    public boolean exiting3 = false;
    public Enter(EnemySemiBossAerialAI owner) {
        super(0, owner);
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
        // Same re-entry guard pattern as the base, layered so teardown passes through once.
        if(exiting3) return;
        exiting3 = true;
        super.deallocateState();
        exiting3 = false;
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {
        hover();

        owner.shutterBone.setScale(Utility.lerp(owner.shutterBone.getScaleX(), 1, 0.02f));
        // reachedTarget stops the cinematic from restarting on every frame; for example, target
        // 500 accepts x from 480 to 580.
        if(owner.position.x >= owner.walkTargetX - 20 && owner.position.x <= owner.walkTargetX + 80 && !reachedTarget) {
            owner.introCinematic.start();
            reachedTarget = true;
        }

        owner.animation.advance();
        owner.collision.updateBounds();
    }

    // Drifts toward the walk target instead of the player.
    @Override
    public void hover() {
        // Uses a fixed lerp factor of 0.01 rather than playerChaseSpeed.
        owner.position.x = Utility.lerp(owner.position.x, (owner.walkTargetX + (amplitude * Utility.sinDeg(owner.angle))), 0.01f);
        if ((owner.angle += angleStep) >= 360) owner.angle = 0;
    }
}
