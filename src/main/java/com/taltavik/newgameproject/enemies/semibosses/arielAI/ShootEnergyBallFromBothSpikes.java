/*
 * Runs the semi-boss's attack state with id 8, which fires one energy ball from each spike at the
 * same moment. enter plays the both-spikes animation once, keeps the two muzzle bones and creates
 * a muzzle effect on each of them. update makes the effects grow and keeps them on the bones while
 * the animation advances. An event from animation 10 aims one bullet from each bone at the player.
 * When the animation completes, the state removes both effects and switches the owner to state 1.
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

public class ShootEnergyBallFromBothSpikes extends AerialAIState {

    public Bone leftSpikeBone;
    public Bone rightSpikeBone;
    /**
     * Grows by 0.008 on each update and drops back to 0.6 after each volley; for example, after 50
     * updates it is 0.6 + 50 × 0.008 = 1.0.
     */
    public float ballScale = 0.6f;
    /**
     * While this is set, a nested call to deallocateState returns at once, so the cleanup from
     * super.deallocateState cannot run a second time inside itself.
     */
    public boolean cleanupRunning = false;

    public ShootEnergyBallFromBothSpikes(EnemySemiBossAerialAI owner) {
        super(8, owner);
    }

    @Override
    public void deallocateState() {
        if (cleanupRunning) return ;
        cleanupRunning = true;
        // update and onAnimationEvent read these bones without null checks, so they must not run
        // on this state after deallocation.
        leftSpikeBone = null;
        rightSpikeBone = null;
        super.deallocateState();
        cleanupRunning = false;
    }

    @Override
    public void onAnimationComplete(int correspondingAnimation) {
        // The effects are only marked for removal here, because exit does nothing; any other way
        // out of this state would leave them alive.
        if(owner.leftVfx!=null)
            owner.leftVfx.setRemove(true);

        if(owner.rightVfx!=null)
            owner.rightVfx.setRemove(true);

        owner.changeState(1);
    }

    @Override
    public void onAnimationEvent(int correspondingAnimation, float normalizedTime, String name) {

        // Events from any other animation are ignored, and the event name and time are not read.
        if(correspondingAnimation==10){
            // The owner's single bulletData is reused for every shot, so the fields both shots
            // share are set once here, and set() loads the per-spike position, direction and angle
            // before each spawn.
            owner.bulletData.owner = owner;
            owner.bulletData.bulletState = AdditiveVFX.ENERGY_BALL_8;
            owner.bulletData.speedMultiplier = 1;
            owner.bulletData.speed = 10;
            owner.bulletData.isAdditive = true;
            owner.bulletData.impactVFX = 0;

            float angle = (float) Utility.negatedAngleBetween(new Point(leftSpikeBone.getWorldX(), leftSpikeBone.getWorldY()), ViewGameplay.player.position);
            // The velocity is the unit vector (cos a, −sin a) in degrees; for example, an angle of
            // 0 gives (1, 0) and an angle of 90 gives (0, −1).
            float vx = Utility.cosDeg(angle);
            float vy = -Utility.sinDeg(angle);
            owner.bulletData.set(leftSpikeBone.getWorldX(),leftSpikeBone.getWorldY(),vx,vy, 1,1,angle,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.bulletType = 2;
            EnemyCustomBullet.spawn(owner.bulletData);
            // Resetting the scale makes both muzzle effects shrink back right after firing and
            // grow again from 0.6.
            this.ballScale = 0.6f;

            angle = (float) Utility.negatedAngleBetween(new Point(rightSpikeBone.getWorldX(), rightSpikeBone.getWorldY()), ViewGameplay.player.position);
            vx = Utility.cosDeg(angle);
            vy = -Utility.sinDeg(angle);
            owner.bulletData.set(rightSpikeBone.getWorldX(),rightSpikeBone.getWorldY(),vx,vy, 1,1,angle,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.bulletType = 2;
            EnemyCustomBullet.spawn(owner.bulletData);
            this.ballScale = 0.6f;

        }
    }

    @Override
    public void enter() {
        owner.animation.play(Constants.AERIAL_AI.SHOOT_BOTH_SPIKES, false, 1);
        // The left role takes muzzle2Bone and the right role takes muzzle1Bone; update and the
        // shot code both use this mapping.
        this.leftSpikeBone = owner.muzzle2Bone;
        this.rightSpikeBone = owner.muzzle1Bone;
        // The effect handles are stored on the owner so that onAnimationComplete can mark them for
        // removal.
        owner.leftVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_MUZZLE_7, leftSpikeBone.getWorldX(),leftSpikeBone.getWorldY(),-1,owner);
        owner.rightVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_MUZZLE_7, rightSpikeBone.getWorldX(),rightSpikeBone.getWorldY(),-1,owner);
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
        // The effects are re-placed on the bones every frame so that they follow the animated
        // spikes.
        if(owner.leftVfx!=null) {
            owner.leftVfx.setScale(ballScale);
            owner.leftVfx.position.x = leftSpikeBone.getWorldX();
            owner.leftVfx.position.y =  leftSpikeBone.getWorldY();
        }

        if(owner.rightVfx!=null) {
            owner.rightVfx.setScale(ballScale);
            owner.rightVfx.position.x = rightSpikeBone.getWorldX();
            owner.rightVfx.position.y =  rightSpikeBone.getWorldY();
        }

        owner.animation.update();
        owner.collision.updateBounds();
    }
}
