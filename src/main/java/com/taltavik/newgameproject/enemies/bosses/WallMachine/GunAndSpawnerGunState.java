/*
 * Gun state 1 of a gun-and-spawner part. The part enters shielded, and once activationTimer fires
 * it plays GUN_OPEN and starts the shared spawnerTimer. When spawnerTimer fires, restTimer starts.
 * After that, each time restTimer fires, another GUN_SHOOT plays, and its event 10 fires a bullet
 * through onAttackEvent. Once health falls to half or below, the part moves to the destroyed
 * state.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.PlatformService;

public class GunAndSpawnerGunState extends GunAndSpawnerStates{

    public boolean isDeallocatingState = false;
    public Timer restTimer;
    public GunAndSpawnerGunState(GunAndSpawner spawner) {
        super(1, spawner);
        // Sets up the part's shared spawnerTimer with a random length between 0 and 2, and gives
        // restTimer a random length between gunRestTime and one more than that.
        spawner.spawnerTimer = new Timer(PlatformService.randomFloatRange(0,2));
        restTimer = new Timer(PlatformService.randomFloatRange(spawner.gunRestTime, spawner.gunRestTime + 1.0f));
    }


    @Override
    public void enter() {
        spawner.isShieldRaised = true;
        spawner.targetable = false;
        spawner.activationTimer.play();
    }

    @Override
    public void update() {
        if(spawner.activationTimer.update()){
            spawner.animation.play(Constants.WALL_MACHINE_BOSS.GUN_OPEN, false, 1);
            spawner.spawnerTimer.play();
            spawner.activationTimer.stop();
        }
        if(spawner.spawnerTimer.update()){
            restTimer.play();
            spawner.spawnerTimer.stop();
        }
        // This check guards both shooting and aiming, so nothing fires or turns once health
        // reaches half; for example, with maxHP 100, currentHP 50 switches state.
        if(spawner.currentHP > spawner.maxHP / 2){

            if(restTimer.update()){
                spawner.animation.play(Constants.WALL_MACHINE_BOSS.GUN_SHOOT, false, 1);
            }
            // Aim tracks only after GUN_OPEN completes and lowers the shield.
            if(!spawner.isShieldRaised){
                spawner.updateAimSlowly();
            }
        }else{
            spawner.targetable = false;
            spawner.requestState(3);
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void onAnimationComplete(int state) {
        if(state == Constants.WALL_MACHINE_BOSS.GUN_OPEN){
            spawner.isShieldRaised = false;
            spawner.targetable = true;
            spawner.animation.play(Constants.WALL_MACHINE_BOSS.GUN_SHOOT, false, 1);
        }
        if(state == Constants.WALL_MACHINE_BOSS.GUN_SHOOT){
            spawner.animation.play(Constants.WALL_MACHINE_BOSS.GUN_IDLE, false, -1);
        }

    }

    @Override
    public void onAnimationEvent(int event_id, float trackTime, String string) {
        if (event_id == 10) {
            spawner.onAttackEvent();
        }
    }

    @Override
    public void deallocateState() {
        if(isDeallocatingState) return;
        isDeallocatingState = true;
        if(restTimer != null) restTimer.dispose();
        restTimer = null;
        super.deallocateState();
        isDeallocatingState = false;
    }
}
