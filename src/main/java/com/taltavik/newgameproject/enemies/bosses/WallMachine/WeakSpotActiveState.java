/*
 * The weak spot's active state. On the first entry it waits for the spot's activation timer before
 * playing the activate animation; on later entries it plays that animation immediately. When the
 * animation completes, the spot switches to its active loop, gains a VFX on its bone and becomes
 * damageable and targetable. exit removes that VFX.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class WeakSpotActiveState extends WallMachineWeakSpotStates{

    public AdditiveVFX activeVfx;
    public boolean disposing6 = false;
    /**
     * True until the activation timer has fired once, so re-entering this state from idle skips
     * the wait.
     */
    public boolean introPending = true;
    public WeakSpotActiveState(WallMachineWeakSpot spot) {
        super(1, spot);
    }

    @Override
    public void deallocateState() {
        if (disposing6) {
            return;
        }
        disposing6 = true;
        if (activeVfx != null) {
            activeVfx._deallocateClass();
        }
        activeVfx = null;
        super.deallocateState();
        disposing6 = false;
    }


    @Override
    public void onAnimationComplete(int tracKIndex) {
        // Only the activate track completing opens the spot to damage; until then it stays
        // untargetable, as enter set it.
        if(tracKIndex == Constants.WALL_MACHINE_BOSS.WEAK_SPOT_ACTIVATE){
            spot.animation.play(Constants.WALL_MACHINE_BOSS.WEAK_SPOT_ACTIVE,false,1);
            activeVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.WEAK_SPOT_6, -1,spot,true,spot.bone);
            spot.invulnerable = false;
            spot.targetable = true;
        }
    }

    @Override
    public void onAnimationEvent(int tracKIndex, float event, String eventName) {

    }

    @Override
    public void enter() {
        // on first entry wait for the activation timer
        if(introPending){
            spot.activationTimer.play();
        }else {
            spot.animation.play(Constants.WALL_MACHINE_BOSS.WEAK_SPOT_ACTIVATE,false,1);
        }
        spot.targetable = false;
    }

    @Override
    public void exit() {
        if(activeVfx != null){
            activeVfx.setRemove(true);
        }
    }

    @Override
    public void onCollide(GameObject gameobject) {

    }

    @Override
    public void update() {
        if(spot.activationTimer.update()){
            spot.animation.play(Constants.WALL_MACHINE_BOSS.WEAK_SPOT_ACTIVATE,false,1);
            spot.activationTimer.stop();
            introPending = false;
        }
        // While the boss is in state 1, HP reaching half, the floor that applyDamage enforces in
        // that state, moves the spot to idle.
        if(spot.currentHP <= spot.maxHP/2 && spot.boss.getStateId() == 1){
            // weak spot idle state
            spot.requestState(2);
        }
    }
}
