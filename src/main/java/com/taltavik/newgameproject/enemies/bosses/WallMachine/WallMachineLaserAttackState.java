/*
 * Fires the boss's laser attack in two phases. enter starts a charge-up VFX on the head bone, and
 * while laserCharging is true, update turns the boss to track the player. When that VFX completes,
 * fireLaser spawns a WallMachineBossLaser from the head bone and a three-second timer starts. When
 * the timer reports done, the boss requests state 2 and the timer is stopped. If the VFX cannot be
 * created, the two phases collapse and the laser fires on entry.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.views.ViewGameplay;

public class WallMachineLaserAttackState extends EnemyBossWallMachineStates{

    /**
     * Set only while deallocateState runs, so a nested call during it returns at once.
     */
    public boolean disposing = false;
    public Timer laserTimer;
    /**
     * True while charging (before firing); the boss tracks the player only in that window.
     */
    public boolean laserCharging;
    public WallMachineLaserAttackState(EnemyBossWallMachine boss) {
        super(3, boss);
        // Three seconds between the laser spawning and the return to idle.
        laserTimer = new Timer(3f);
    }
    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (laserTimer != null) {
            laserTimer.dispose();
        }
        laserTimer = null;
        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int tracKId) {
    }

    @Override
    public void onAnimationEvent(int tracKId, float event, String eventName) {

    }

    @Override
    public void enter() {
        // without the charge-up VFX the laser fires at once
        if(AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_RAY_MUZZLE2_PURPLE, 5,boss,true,boss.headBone) == null ){
            laserCharging = false;
            fireLaser();
            laserTimer.play();
        }else{
            laserCharging = true;
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameobject) {

    }

    @Override
    public void update() {
        if(laserCharging){
            boss.trackPlayer();
        }
        // laserTimer is played only at firing time, either in enter's fallback branch or in
        // onVfxComplete.
        if(laserTimer.update()){
            // back to the idle state
            boss.requestState(2);
            laserTimer.stop();


        }
    }

    @Override
    public void onVfxComplete(AdditiveVFX additiveVFX, int vfxID) {
        // Only the charge-up VFX triggers the shot; clearing laserCharging first stops the
        // tracking in update on later frames.
        if(vfxID == AdditiveVFX.BOSS_RAY_MUZZLE2_PURPLE){
            laserCharging = false;
            fireLaser();
            laserTimer.play();
        }
    }
    public void fireLaser(){
        float headX, headY;
        headX = boss.headBone.getWorldX();
        headY = boss.headBone.getWorldY();
        // The boss's shared bulletData is overwritten for each shot before spawn reads it: the
        // boss as owner, the head-bone position, the boss's laser damage, one more than the
        // player's draw order, and the muzzle and impact VFX ids.
        boss.bulletData.owner = boss;
        boss.bulletData.set(headX, headY, 0, 0, 1, 1, 270, boss.laserAttackDamage, false, ViewGameplay.player.drawOrder+1);
        boss.bulletData.muzzleVfxId = AdditiveVFX.BOSS_RAY_MUZZLE1_PURPLE;
        boss.bulletData.impactVFX = AdditiveVFX.BOSS_RAY_MUZZLE_1_PARPUL_IMPACT;
        WallMachineBossLaser laser = WallMachineBossLaser.spawn(boss.bulletData);
        SoundManager.playSoundVolume(62 ,boss.volume,false);
        // After spawning, the returned laser's skeleton is set unflipped and its maxLength and
        // scaleStep are set.
        laser.animation.skeleton.skeleton.setFlipX(false);
        laser.maxLength = 0.88f;
        laser.scaleStep = 0.03f;
    }
}
