/*
 * Runs the attack state with id 5, which fires waves of six energy balls spread across the owner's
 * configured angle range. It starts only after state 3 and otherwise redirects there. enter fills
 * a six-slot angle table between startAngle and endAngle and wraps it in a NumberPool. update
 * fires one bullet of the current wave per frame with a random offset inside its slot. Each
 * waveTimer report restarts the wave and counts it, and after waveCount waves the state removes
 * the muzzle effect and switches to state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.arielAI;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.platform.PlatformService;

public class ShootSpreadingFireBallHalf extends AerialAIState{

    public final int waveCount;
    /**
     * startAngle and endAngle are copied from the owner's spread range in the constructor; the
     * last slot starts below endAngle, and the random offset is always added upward from each
     * slot's base.
     */
    public int startAngle;
    public int endAngle;
    public Timer waveTimer;
    public int bulletIndex;
    /**
     * Fixed at 6 whatever the owner's settings; the constructor sets it again before sizing
     * angleTable.
     */
    public int bulletsPerWave = 6;
    public NumberPool<Integer> angles;
    public Integer[] angleTable;
    public int wavesFired;
    public boolean cleanupRunning = false;

    public ShootSpreadingFireBallHalf(EnemySemiBossAerialAI owner) {
        super(5, owner);
        waveCount =owner.maxHalfSpreadFireBallWaves;
        this.waveTimer =  new Timer(1);
        this.bulletIndex =0;
        this.bulletsPerWave =6;
        this.angleTable = new Integer[bulletsPerWave];
        this.startAngle = owner.spreadAngleRangeMin;
        this.endAngle = owner.spreadAngleRangeMax;
        this.wavesFired = 0;
    }

    @Override
    public void deallocateState() {
        if (cleanupRunning) return ;
        cleanupRunning = true;
        if (waveTimer != null) waveTimer.dispose();
        waveTimer = null;
        angleTable = null;
        angles = null;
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
        // Started before the redirect check, as in the other spread state.
        waveTimer.play();

        if(owner.previousState.stateId!=3){
            owner.changeState(3);
            return;
        }
        owner.centerVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.AERIAL_AI_BOSS_MUZZLE_5, owner.shutterBone.getWorldX(), owner.shutterBone.getWorldY(),-1,owner);
        if(owner.centerVfx!=null)
            owner.centerVfx.setScale(0.3f);

        for (int i = 0; i < bulletsPerWave; i++) {
            // With startAngle 30 and endAngle 150, the slots are 30, 50, 70, 90, 110 and 130.
            angleTable[i] = startAngle + (endAngle-startAngle) * i / bulletsPerWave;
        }
        this.angles = new NumberPool<>(angleTable);
    }

    @Override
    public void exit() {
        wavesFired = 0;
        bulletIndex = 0;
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


        // one bullet of the wave per frame
        if (bulletIndex < bulletsPerWave) {
            // The wave sound plays once, on the first bullet of each wave, at the owner's volume.
            if(bulletIndex==0)
                SoundManager.playSoundVolume(52,owner.volume,false);

            float angle = angles.acquire();
            // The offset is at most one slot wide; in the 30–150 example it is
            // PlatformService.randomIntBelow(20).
            angle += PlatformService.randomIntBelow((endAngle-startAngle)/bulletsPerWave);
            float vx = Utility.cosDeg(angle);
            float vy = -Utility.sinDeg(angle);
            owner.bulletData.set(owner.position.x, owner.position.y,vx,vy, 0.8f, 0.8f,angle,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.owner = owner;
            owner.bulletData.bulletState = AdditiveVFX.ENERGY_BALL_27;
            owner.bulletData.isAdditive = true;
            owner.bulletData.impactVFX = AdditiveVFX.AERIAL_AIIMPACT_22;
            owner.bulletData.speedMultiplier = 1;
            owner.bulletData.speed = 4;
            owner.bulletData.bulletType = 2;
            EnemyCustomBullet.spawn(owner.bulletData);
            bulletIndex+=1;
        }

        // This report resets bulletIndex even in the middle of a wave, so a wave is complete only
        // if all six frames pass before the timer reports.
        if(waveTimer.update()){
            bulletIndex = 0;
            wavesFired+=1;
        }

        // Waves are counted only by timer reports; the first wave starts on the first update, so
        // each report closes the wave that was just fired.
        if(wavesFired==waveCount){
            if(owner.centerVfx!=null){
                owner.centerVfx.setRemove(true);
            }
            owner.changeState(1);
        }

        owner.animation.update();
        owner.collision.updateBounds();

    }
}
