/*
 * Entry state 0 of the wall machine boss: it plays the ENTER animation and keeps the boss
 * untargetable. Every other hook is empty, so the boss stays in this state until a state change is
 * requested on it.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class WallMachineEnterState extends EnemyBossWallMachineStates{

    public WallMachineEnterState(EnemyBossWallMachine mineBoss) {
        super(0, mineBoss);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.WALL_MACHINE_BOSS.ENTER, false, -1);
        boss.targetable = false;
    }

    @Override
    public void update() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void onAnimationComplete(int state) {
    }

    @Override
    public void onAnimationEvent(int event_id, float trackTime, String string) {
    }


}
