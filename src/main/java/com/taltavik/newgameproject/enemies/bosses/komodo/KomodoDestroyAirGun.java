/*
 * Plays the air-gun destruction animation once, spawns a small blast at each of two skeleton bones
 * on every animation event, and requests state 3 when the animation completes. The bones are
 * looked up by name in the constructor, so the boss's skeleton must already exist when this state
 * is built.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;

public class KomodoDestroyAirGun  extends KomodoStates {
    public Bone[] bones;
    public boolean clearing = false;
    public KomodoDestroyAirGun(EnemyBossKomodo boss) {
        super(7, boss);
        loadBones();
    }

    @Override
    public void deallocateState() {
        // If super.deallocateState leads back into this override, the clearing flag makes the
        // nested call return at once.
        if(clearing) return;
        clearing = true;
        bones = null;
        super.deallocateState();
        clearing = false;
    }

    public final void loadBones() {
        String []boneStrings = new String[] {"explosionBoneFireBone", "explosionBoneFireBone9"};
        bones = new Bone[2];

        for (int i=0; i<bones.length; i++){
            // Bones are stored in the same order as the name array, and findBone's result is
            // stored as it is.
            bones[i] = boss.animation.skeleton.skeleton.findBone(boneStrings[i]);
        }
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        boss.requestState(3);
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        for (Bone bone : bones) {
            VFX.createVFX(VFX.SMALL_BLAST, bone, false, 1, boss);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.DESTROY_AIR_GUN, false, 1);

    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
