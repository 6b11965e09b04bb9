/*
 * Spawner state 2 of a gun-and-spawner part. On enter, it stops spawnerTimer and chains
 * SPAWNER_OPEN, SPAWNER_READY and SPAWNER_ATTACK through animation completions. SPAWNER_READY
 * lowers the shield, makes the part targetable and starts spawnerTimer, and when that timer fires,
 * restTimer starts. From then on, each firing of restTimer replays the attack while health is
 * above zero, and attack event 10 spawns enemies at the spawner bone.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.platform.PlatformService;

public class GunAndSpawnerSpawnerState extends GunAndSpawnerStates{

    public boolean isDeallocatingState = false;
    public Timer restTimer;
    public GunAndSpawnerSpawnerState(GunAndSpawner spawner) {
        super(2, spawner);
        // Gets a random rest length between spawnerRestTime and two more than that.
        restTimer = new Timer(PlatformService.randomFloatRange(spawner.spawnerRestTime, spawner.spawnerRestTime + 2.0f));
    }


    @Override
    public void enter() {
        // Stopping the shared timer keeps a countdown left over from the gun state from starting
        // restTimer early.
        spawner.spawnerTimer.stop();
        spawner.animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_OPEN, false, 1);
        spawner.targetable = false;
    }

    @Override
    public void update() {
        if(spawner.spawnerTimer.update()){
            restTimer.play();
            spawner.spawnerTimer.stop();
        }
       if(spawner.currentHP > 0){
           if(restTimer.update()){
               spawner.animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_ATTACK, false, 1);
           }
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
        if(state == Constants.WALL_MACHINE_BOSS.SPAWNER_OPEN){
            spawner.animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_READY, false, 1);
        }
        if(state == Constants.WALL_MACHINE_BOSS.SPAWNER_READY){
            spawner.isShieldRaised = false;
            spawner.targetable = true;
            spawner.spawnerTimer.play();
            spawner.animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_ATTACK, false, 1);
        }
        if(state == Constants.WALL_MACHINE_BOSS.SPAWNER_ATTACK){
            spawner.animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_IDLE, false, - 1);
        }
    }

    @Override
    public void onAnimationEvent(int event_id, float trackTime, String string) {
        if (event_id == 10) {
            spawner.spawnEnemies();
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
