/*
 * Runs the attack state with id 4, which fires full-circle waves of energy balls from the owner's
 * centre. It starts only after state 3 and otherwise redirects there. enter builds a table of
 * evenly spaced angles over 360 degrees and wraps it in a NumberPool. update fires all of a wave's
 * remaining bullets in one frame, each with a random offset, and starts the next wave each time
 * waveTimer reports. When the wave count reaches waveCount, update removes the muzzle effect and
 * switches to state 1, and exit resets the counters.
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

public class ShootSpreadingFireBallFull extends AerialAIState{

    /**
     * Copied from the owner in the constructor, like bulletsPerWave; the angle table is sized once
     * from bulletsPerWave.
     */
    public final int waveCount;
    public Timer waveTimer;
    /**
     * The next bullet of the current wave to fire; it equals bulletsPerWave once the wave is done,
     * which blocks more shots until waveTimer resets it.
     */
    public int bulletIndex;
    public int bulletsPerWave ;
    public NumberPool<Integer> angles;
    public Integer[] angleTable;
    public int fullAngle;
    public int wavesFired;
    public boolean cleanupRunning = false;

    public ShootSpreadingFireBallFull(EnemySemiBossAerialAI owner) {
        super(4, owner);
        waveCount = owner.maxFullSpreadFireBallWaves;
        this.waveTimer = new Timer(0.5f);
        this.bulletIndex =0;
        bulletsPerWave = owner.maxFullSpreadFireBalls;
        this.angleTable = new Integer[bulletsPerWave];
        fullAngle = 360;
        wavesFired = 0;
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
        // The timer starts before the redirect check, so it is already playing even when enter
        // sends the owner to state 3.
        waveTimer.play();

        if(owner.previousState.stateId!=3){
            owner.changeState(3);
            return;
        }
        owner.centerVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.AERIAL_AI_BOSS_MUZZLE_5, owner.shutterBone.getWorldX(), owner.shutterBone.getWorldY(),-1,owner);
        if(owner.centerVfx!=null)
            owner.centerVfx.setScale(0.3f);

        for (int i = 0; i < bulletsPerWave; i++) {
            // Integer division sets the spacing; with 8 bullets the table is 0, 45, …, 315, and
            // with 7 bullets it is 0, 51, 102, 154, 205, 257, 308.
            angleTable[i] = fullAngle * i / bulletsPerWave;
        }
        // The pool is rebuilt from the table on every successful entry.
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


        // This loop empties the rest of the wave in a single frame, so a whole ring appears at
        // once, and sound 52 plays only for the first bullet.
        for (int i = bulletIndex; i < bulletsPerWave; i++) {
            if(i==0)
                SoundManager.playSimple(52,false);

            float angle = angles.acquire();
            // The random offset stays inside one slot; with 8 bullets it is
            // PlatformService.randomIntBelow(45) added to the slot's base angle.
            angle += PlatformService.randomIntBelow(fullAngle/bulletsPerWave);
            float vx = Utility.cosDeg(angle);
            float vy = -Utility.sinDeg(angle);
            owner.bulletData.set(owner.position.x, owner.position.y,vx,vy, 0.8f, 0.8f,angle,owner.fireBallDamage,false,owner.drawOrder+1);
            owner.bulletData.owner = owner;
            owner.bulletData.bulletState = AdditiveVFX.ENERGY_BALL_26;
            owner.bulletData.isAdditive = true;
            owner.bulletData.impactVFX = AdditiveVFX.AERIAL_AIIMPACT_22;
            owner.bulletData.speedMultiplier = 1;
            owner.bulletData.speed = 4;
            owner.bulletData.bulletType = 2;
            EnemyCustomBullet.spawn(owner.bulletData);
            bulletIndex+=1;
        }

        // The first wave fires on the first update, before the timer ever reports, and each report
        // starts the next wave. So the exit check, once wavesFired reaches waveCount, comes after
        // waveCount rings have been fired.
        if(waveTimer.update()){
            bulletIndex = 0;
            wavesFired+=1;
        }

        // The test is ==, so this exit depends on wavesFired counting up one at a time from 0,
        // which exit makes sure of.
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
