/*
 * Idle phase between the boss's attacks. On entry the boss becomes damageable and targetable,
 * plays its idle animation and starts a timer whose length comes from boss.restTimer. Each frame
 * the carrier keeps moving, and when the timer fires, the next state id is taken from
 * boss.spawnStatePool and requested.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;

public class WallMachineIdleState extends EnemyBossWallMachineStates {

    /**
     * Set only while deallocateState runs, so a nested call during it returns at once.
     */
    public boolean disposing = false;
    public Timer idleTimer;
    public WallMachineIdleState(EnemyBossWallMachine wallMachineBoss) {
        super(2, wallMachineBoss);
        idleTimer = new Timer(wallMachineBoss.restTimer);
    }

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (idleTimer != null) {
            idleTimer.dispose();
        }
        idleTimer = null;
        super.deallocateState();
        disposing = false;
    }
    @Override
    public void onAnimationComplete(int tracKIndex) {
    }

    @Override
    public void onAnimationEvent(int tracKIndex, float event, String eventName) {
    }

    @Override
    public void enter() {
        boss.invulnerable = false;
        boss.animation.play(Constants.WALL_MACHINE_BOSS.IDLE,false,-1);
        idleTimer.play();
        boss.targetable = true;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameobject) {

    }

    @Override
    public void update() {
        // The next attack is chosen only on the frame the timer reports done; moveCarrier still
        // runs on that frame as well.
        if(idleTimer.update()){
            boss.requestState((Integer)boss.spawnStatePool.acquire());
        }
        boss.moveCarrier();
    }
}
