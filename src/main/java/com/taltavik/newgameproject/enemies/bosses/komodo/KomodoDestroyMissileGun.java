/*
 * Plays the missile-gun destruction animation once and requests state 3 when it completes. A small
 * blast spawns at each of two bones, found by name in the constructor, whenever the animation
 * raises an event.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;

public class KomodoDestroyMissileGun  extends KomodoStates {
    public Bone[] bones;
    public boolean clearing = false;
    public KomodoDestroyMissileGun(EnemyBossKomodo boss) {
        super(8, boss);
        loadBones();
    }

    private void loadBones() {
        String []boneStrings = new String[] {"explosionBoneFireBone1", "weakSpot1"};
        bones = new Bone[2];

        for (int i=0; i<bones.length; i++){
            bones[i] = boss.animation.skeleton.skeleton.findBone(boneStrings[i]);
        }
    }

    @Override
    public void deallocateState() {
        // Guards against re-entry: a nested call made while super.deallocateState runs returns
        // immediately.
        if(clearing) return;
        clearing = true;
        bones = null;
        super.deallocateState();
        clearing = false;
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        // Any completed animation id leads to state 3.
        boss.requestState(3);
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        // Every event, whatever its name, spawns a blast at each cached bone; the array is null
        // after deallocateState.
        for (Bone bone : bones) {
            VFX.createVFX(VFX.SMALL_BLAST, bone, false, 1, boss);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.DESTROY_MISSILE_GUN, false, 1);

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
