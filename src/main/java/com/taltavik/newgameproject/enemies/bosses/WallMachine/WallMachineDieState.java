/*
 * Death state 6 of the wall machine boss. On enter, it plays the death animation once, tells every
 * space grabber to start fading, marks the three gun-and-spawner parts and the weak spot for
 * removal, makes the boss untargetable and reports a level clear to the player. When the animation
 * completes, it notifies the boss's wave.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class WallMachineDieState extends EnemyBossWallMachineStates{

    public WallMachineDieState(EnemyBossWallMachine boss) {
        super(6,boss);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.WALL_MACHINE_BOSS.DIE, false,1);
        stopSpaceGrabbers();
        removeParts();
        boss.targetable = false;
        ViewGameplay.player.onLevelClear(true);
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
        // Clearing parentWave right after the event makes event 607 go out at most once, even if a
        // completion is reported again. The boss removes itself only when removeOnExplosion is
        // set.
        if(boss.parentWave != null){
            boss.onExternalEvent(607, boss);

            boss.parentWave = null;
            if(boss.removeOnExplosion){
                boss.setRemove(true);
            }
        }

    }

    @Override
    public void onAnimationEvent(int event_id, float trackTime, String string) {
    }

    public final void removeParts() {
        boss.gunSpawnerOne.setRemove(true);
        boss.gunSpawnerTwo.setRemove(true);
        boss.gunSpawnerThree.setRemove(true);
        boss.weakSpotEnemy.setRemove(true);
    }

    public final void stopSpaceGrabbers() {
        // Grabbers are only told to fade; each one removes itself once its alpha falls below 0.1.
        Iterator<SpaceGrabberEnemy> spaceGrabberIterator = boss.spaceGrabbers.iterator();
        while(spaceGrabberIterator.moveNext()){
            spaceGrabberIterator.getCurrent().startRemoving();
        }
    }
}
