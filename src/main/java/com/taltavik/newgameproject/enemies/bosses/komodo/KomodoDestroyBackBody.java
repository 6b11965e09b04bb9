/*
 * Plays the back-body destruction animation once, sends the boss external event 12 on entry, and
 * requests state 10 when the animation completes. Three bones, looked up by name in the
 * constructor, each get a small blast on every animation event.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;

public class KomodoDestroyBackBody  extends KomodoStates{
    public Bone[] bones;
    public boolean clearing = false;

    public KomodoDestroyBackBody(EnemyBossKomodo boss) {
        super(9, boss);
        loadBones();
    }

    /**
     * Runs from the constructor, so the boss's skeleton must be loaded before this state is
     * created.
     */
    private void loadBones() {
        String []boneStrings = new String[] {"explosionBoneFireBone10", "backBody", "shootBone1"};
        bones = new Bone[3];

        for (int i=0; i<bones.length; i++){
            bones[i] = boss.animation.skeleton.skeleton.findBone(boneStrings[i]);
        }
    }

    @Override
    public void deallocateState() {
        // The clearing flag turns a re-entrant call from super.deallocateState into a no-op.
        if(clearing) return;
        clearing = true;
        bones = null;
        super.deallocateState();
        clearing = false;
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        boss.requestState(10);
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
        boss.animation.play(Constants.KOMODO_BOSS.DESTROY_BACK_BODY,false,1);
        boss.onExternalEvent(12, boss);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
