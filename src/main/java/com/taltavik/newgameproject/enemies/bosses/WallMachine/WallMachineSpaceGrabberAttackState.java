/*
 * Chains two VFX on the boss's head bone before spawning a space grabber. BOSS_MUZZLE_3 runs first
 * and its completion starts MUZZLE_25; that one's completion calls spawnSpaceGrabber and returns
 * the boss to state 2. The boss tracks the player for the whole sequence.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;

public class WallMachineSpaceGrabberAttackState extends EnemyBossWallMachineStates {

    public WallMachineSpaceGrabberAttackState(EnemyBossWallMachine boss) {
        super(5, boss);
    }

    @Override
    public void onAnimationComplete(int tracKId) {

    }

    @Override
    public void onAnimationEvent(int tracKId, float event, String eventName) {

    }

    @Override
    public void enter() {
        // If the first VFX cannot be created, the chain is skipped by acting as if MUZZLE_25 had
        // already completed, which spawns the grabber at once and returns to idle.
        if (AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_MUZZLE_3, 3,boss,true,boss.headBone) == null) {
            onVfxComplete(null, AdditiveVFX.MUZZLE_25);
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
        boss.trackPlayer();
    }

    @Override
    public void onVfxComplete(AdditiveVFX additiveVFX, int vfxID) {
        if(vfxID == AdditiveVFX.BOSS_MUZZLE_3){
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.MUZZLE_25, 1,boss,true,boss.headBone);
        }else if(vfxID == AdditiveVFX.MUZZLE_25){
            boss.spawnSpaceGrabber();
            // back to the idle state
            boss.requestState(2);
        }
    }
}
