/*
 * Terminal state 3 of a gun-and-spawner part. It plays the destroyed animation once and makes the
 * part immune and untargetable. When that animation finishes, it reports the part's ID to the boss
 * through onHitEvent, and animation event 111 spawns a small blast at the root bone.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;

public class GunAndSpawnerDestroyedState extends GunAndSpawnerStates {

    public GunAndSpawnerDestroyedState(GunAndSpawner spawner) {
        super(3, spawner);
    }

    @Override
    public void enter() {
        spawner.animation.play(Constants.WALL_MACHINE_BOSS.SPAWNER_DESTROYED, false, 1);
        spawner.isShieldRaised = true;
        spawner.targetable = false;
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
        // Reacts only to the destroyed animation's completion, so the boss hears from each part
        // once that animation ends.
        if (state == Constants.WALL_MACHINE_BOSS.SPAWNER_DESTROYED){
            spawner.boss.onHitEvent(spawner.ID);
        }
    }

    @Override
    public void onAnimationEvent(int event_id, float trackTime, String string) {
        if (event_id == 111) {
            VFX.createVFX(VFX.SMALL_BLAST, spawner.rootBone, false, 1, spawner);
        }
    }
}
