/*
 * Runs the attack state with id 6, which fires a series of magnetic fireballs aimed at the player.
 * The state starts only after state 3; from any other state it redirects there. Each time timer
 * reports, update creates one MagneticBullets shot aimed at the player's current position and
 * counts it. Once the count reaches shotsTotal, update removes the muzzle effect and switches to
 * state 1, and exit resets the count for the next time.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ShootMagneticFireBalls extends AerialAIState{

    public Timer timer ;
    /**
     * Shots fired during this entry; exit resets it to 0.
     */
    public int shotCount;
    /**
     * Copied once in the constructor, so a later change to owner.maxMagneticFireBallShots has no
     * effect on an existing state.
     */
    public int shotsTotal;
    public boolean cleanupRunning = false;


    public ShootMagneticFireBalls(EnemySemiBossAerialAI owner) {
        super(6, owner);
        // This Timer(2) is made only once and is then played again on each entry that passes the
        // previous-state check.
        this.timer = new Timer(2);
        this.shotCount = 0;
        shotsTotal = owner.maxMagneticFireBallShots;
    }

    @Override
    public void deallocateState() {
        if (cleanupRunning) return ;
        cleanupRunning = true;
        if (timer != null) timer.dispose();
        timer = null;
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

        if(owner.previousState.stateId!=3){
            owner.changeState(3);
            return;
        }

        timer.play();

        owner.centerVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.MUZZLE_14, owner.shutterBone.getWorldX(), owner.shutterBone.getWorldY(),-1,owner);
    }

    @Override
    public void exit() {
        shotCount = 0;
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

        // The shutter bone is set to scale 1.75 on every frame while this state is active.
        owner.shutterBone.setScale(1.75f);
        if(timer.update()){
            // The velocity is zero and the target is the player's position at the moment of
            // firing, so speed and radius come from the owner instead of a direction vector.
            owner.bulletData.set(owner.position.x, owner.position.y,0,0,1.2f, 1.2f,0,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.owner = owner;
            owner.bulletData.speedMultiplier = 1;
            owner.bulletData.speed = owner.magneticBulletSpeed;
            owner.bulletData.radius = owner.magneticBulletRadius;
            owner.bulletData.targetX = ViewGameplay.player.position.x;
            owner.bulletData.targetY = ViewGameplay.player.position.y;
            owner.bulletData.bulletType = 2;
            MagneticBullets.create(owner.bulletData);
            SoundManager.playSoundVolume(53,owner.volume,false);
            shotCount+=1;
        }

        // This check runs after the shot in the same frame; with shotsTotal 3, the third shot and
        // the state change happen together. If shotsTotal is 0 or less, the state leaves on its
        // first update without firing.
        if(shotCount>=shotsTotal) {
            timer.stop();
            if(owner.centerVfx!=null){
                owner.centerVfx.setRemove(true);
            }
            owner.changeState(1);
        }

        owner.animation.update();
        owner.collision.updateBounds();
    }
}
