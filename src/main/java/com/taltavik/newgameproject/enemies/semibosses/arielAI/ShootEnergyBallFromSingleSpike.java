/*
 * Runs the attack state with id 7, which fires one energy ball from the spike on the player's
 * side. enter picks the animation and the bone by comparing the player's x with the owner's x,
 * then creates a single muzzle effect in owner.leftVfx whichever side was picked. update grows
 * that effect and keeps it on the bone. An event from animation 10 fires one aimed bullet, and
 * completion of the animation removes the effect and switches to state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ShootEnergyBallFromSingleSpike extends AerialAIState {

    /**
     * Chosen in enter and read without null checks by update and onAnimationEvent.
     */
    public Bone spikeBone;
    /**
     * Starts at 0.6, grows by 0.008 on each update and resets to 0.6 after the shot.
     */
    public float ballScale = 0.6f;
    public boolean cleanupRunning = false;

    public ShootEnergyBallFromSingleSpike(EnemySemiBossAerialAI owner) {
        super(7, owner);
    }

    @Override
    public void deallocateState() {
        // This guard stops a nested call during super.deallocateState from running the cleanup
        // again.
        if (cleanupRunning) return ;
        cleanupRunning = true;
        spikeBone = null;
        super.deallocateState();
        cleanupRunning = false;
    }

    @Override
    public void onAnimationComplete(int correspondingAnimation) {
        if(owner.leftVfx!=null)
            owner.leftVfx.setRemove(true);
        // The effect is marked for removal only here, since exit is empty.
        owner.changeState(1);
    }

    @Override
    public void onAnimationEvent(int correspondingAnimation, float normalizedTime, String name) {

        if(correspondingAnimation==10){

            float angle = (float) Utility.negatedAngleBetween(new Point(spikeBone.getWorldX(), spikeBone.getWorldY()), ViewGameplay.player.position);
            float vx = Utility.cosDeg(angle);
            float vy = -Utility.sinDeg(angle);
            // set() runs first and the shared fields are assigned after it, so those fields hold
            // their values when spawn reads bulletData.
            owner.bulletData.set(spikeBone.getWorldX(),spikeBone.getWorldY(),vx,vy, 1,1,angle,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.owner = owner;
            owner.bulletData.bulletState = AdditiveVFX.ENERGY_BALL_8;
            owner.bulletData.isAdditive = true;
            owner.bulletData.impactVFX = 0;
            owner.bulletData.speedMultiplier = 1;
            owner.bulletData.speed = 10;
            owner.bulletData.bulletType = 2;
            EnemyCustomBullet.spawn(owner.bulletData);
            this.ballScale = 0.6f;
        }
    }

    @Override
    public void enter() {
        // When the player's x equals the owner's x, the left spike is used.
        if(ViewGameplay.player.position.x>owner.position.x){
            owner.animation.play(Constants.AERIAL_AI.SHOOT_RIGHT_SPIKE, false, 1);
            spikeBone = owner.muzzle2Bone;
        } else {
            owner.animation.play(Constants.AERIAL_AI.SHOOT_LEFT_SPIKE, false, 1);
            spikeBone = owner.muzzle1Bone;
        }
        // The effect goes into leftVfx even when the right spike is chosen, because
        // onAnimationComplete and update handle only that slot.
        owner.leftVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_MUZZLE_7, spikeBone.getWorldX(), spikeBone.getWorldY(),-1,owner);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        hover();

        ballScale+=0.008f;
        if(owner.leftVfx!=null) {
            owner.leftVfx.setScale(ballScale);
            owner.leftVfx.position.x = spikeBone.getWorldX();
            owner.leftVfx.position.y = spikeBone.getWorldY();
        }

        owner.animation.update();
        owner.collision.updateBounds();
    }
}
