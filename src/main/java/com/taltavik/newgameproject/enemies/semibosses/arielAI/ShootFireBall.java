/*
 * Runs the attack state with id 2, which fires a single large fireball from the owner's position
 * at the player after a short wind-up. It is entered properly only straight after state 3; from
 * any other state, enter redirects to state 3. During the wind-up a muzzle effect follows the
 * shutter bone. When fireTimer reports, update fires the ball, plays sound 51, removes the effect
 * and switches to state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ShootFireBall extends AerialAIState{

    /**
     * A new Timer(1) is made on every enter, and only the latest one is disposed in
     * deallocateState.
     */
    public Timer fireTimer;
    public boolean cleanupRunning = false;

    public ShootFireBall(EnemySemiBossAerialAI owner) {
        super(2, owner);
    }

    @Override
    public void deallocateState() {
        if (cleanupRunning) return ;
        cleanupRunning = true;
        if (fireTimer != null) fireTimer.dispose();
        fireTimer = null;
        super.deallocateState();
        cleanupRunning = false;
    }

    @Override
    public void onAnimationComplete(int correspondingAnimation) {
    }

    @Override
    public void onAnimationEvent(int correspondingAnimation, float normalizedTime, String name) {
    }

    @Override
    public void enter() {

        // The timer starts before the previous-state check, so it has already been made and
        // started even when enter redirects to state 3.
        fireTimer = new Timer(1);
        fireTimer.play();

        // Together with state 3, this makes the attack run only when state 3 came right before it.
        if(owner.previousState.stateId!=3){
            owner.changeState(3);
            return;
        }

        owner.centerVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.MUZZLE_24, owner.shutterBone.getWorldX(), owner.shutterBone.getWorldY(),-1,owner);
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

        if(owner.centerVfx!=null){
            owner.centerVfx.position.x = owner.shutterBone.getWorldX();
            owner.centerVfx.position.y = owner.shutterBone.getWorldY();
        }

        // update reads fireTimer without a null check, so it relies on enter having run first.
        if(fireTimer.update()){
            // The ball starts at the owner's centre instead of a bone, at scale 2 and speed 20,
            // with velocity (cos a, −sin a).
            float angle = (float) Utility.negatedAngleBetween(owner.position,ViewGameplay.player.position);
            float vx = Utility.cosDeg(angle);
            float vy = -Utility.sinDeg(angle);
            owner.bulletData.set(owner.position.x,owner.position.y,vx,vy, 2,2,angle,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.owner = owner;
            owner.bulletData.bulletState = AdditiveVFX.FIRE_BALL_1;
            owner.bulletData.isAdditive = true;
            owner.bulletData.impactVFX = AdditiveVFX.IMPACT_5;
            owner.bulletData.speedMultiplier = 1;
            owner.bulletData.speed = 20;
            EnemyCustomBullet.spawn(owner.bulletData);
            SoundManager.playSoundVolume(51,owner.volume,false);
            // The timer is stopped and the state is switched in the same frame, so only one ball
            // is fired for each entry.
            fireTimer.stop();
            if(owner.centerVfx!=null){
                owner.centerVfx.setRemove(true);
            }
            owner.changeState(1);
        }
        owner.animation.update();
        owner.collision.updateBounds();
    }
}
