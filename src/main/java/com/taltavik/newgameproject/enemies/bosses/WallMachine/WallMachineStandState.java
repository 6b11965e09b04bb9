package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

/**
 * Opening state with id 1: builds the gun spawners and weak spot, then counts weak spot hits to
 * move through phases before going to idle.
 */
public class WallMachineStandState extends EnemyBossWallMachineStates {

    public WallMachineStandState(EnemyBossWallMachine boss) {
        super(1, boss);
    }

    @Override
    public void onAnimationComplete(int tracKIndex) {
        if(tracKIndex == Constants.WALL_MACHINE_BOSS.STAND_TO_IDLE){
            // move on to the idle state
            boss.requestState(2);
        }
    }

    @Override
    public void onAnimationEvent(int tracKIndex, float event, String eventName) {

    }

    @Override
    public void enter() {
        // spawn gun thingys
        boss.createGunSpawners();
        boss.spawnWeakSpot();
        // play anim
        boss.animation.play(Constants.WALL_MACHINE_BOSS.STAND,false,-1);
        boss.targetable = false;
        boss.initLimits();

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameobject) {

    }

    @Override
    public void update() {
        // damage dealt to the weak spot is passed on to the boss
        if(boss.weakSpotEnemy.currentHP != boss.weakSpotMaxHp){
            // Example: the weak spot HP drops from 100 to 70, so the boss loses 30, and 70 becomes
            // the new reference value for the next comparison.
            boss.currentHP -= boss.weakSpotMaxHp - boss.weakSpotEnemy.currentHP;
            boss.weakSpotMaxHp = boss.weakSpotEnemy.currentHP;
        }
        // four hits end the current phase
        if(boss.getHitCount() == 4 && boss.getStateId() == 1) {
            setChildStates();
            boss.setStateId(2);
            boss.resetHitCount();
        }
        else if(boss.getHitCount() == 4 && boss.getStateId() == 2) {
            boss.setStateId(3);
            boss.animation.play(Constants.WALL_MACHINE_BOSS.STAND_TO_IDLE,false,1);
            boss.resetHitCount();
        }
    }



    private void setChildStates(){
        // weak spot back to active, gun spawners to their second state
        boss.weakSpotEnemy.requestState(1);
        boss.gunSpawnerOne.requestState(2);
        boss.gunSpawnerTwo.requestState(2);
        boss.gunSpawnerThree.requestState(2);

    }

}
