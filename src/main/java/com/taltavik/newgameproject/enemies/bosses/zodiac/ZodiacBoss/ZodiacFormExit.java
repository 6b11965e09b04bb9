/*
 * State 5 of the Zodiac boss, which ends the current form. On entry it makes the boss untargetable
 * and plays the start-form animation with effects and a sound. When that animation completes, it
 * activates the next form, places that form at the boss's position and requests the idle state 6,
 * where the form's HP is tracked.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;

public class ZodiacFormExit extends ZodiacStates{

    public Bone weakSpotBone;

    public ZodiacFormExit(EnemyBossZodiac enemy) {
        super(5, enemy);
        // The bone is looked up once here, so the skeleton must already be built when the state is
        // constructed; deallocateState clears it.
        weakSpotBone = enemy.animation.skeleton.skeleton.findBone("weakSpot");
    }

    @Override
    public void onAnimationComplete(int animID) {

        // Pre-increment: formIndex advances before the call, so with formIndex 0 the call
        // activates form 1 and formIndex stays 1 afterwards.
        boss.activateForm(++boss.formIndex);
        // The new form starts where the boss is; Idle later copies the form's position back onto
        // the boss.
        boss.currentForm.position.x = boss.position.x;
        boss.currentForm.position.y = boss.position.y;
        boss.requestState(6);

    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS.START_FORM, false,1);
        boss.targetable = false;
        // The weak-spot explosion is skipped while formIndex is 0, the first form change after
        // entering the screen, and shown on each later one.
        if (boss.formIndex != 0) {
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, weakSpotBone, false, 1, boss);
        }
        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_4, 1, boss, true, boss.weaponBone);
        if (vfx != null) {
            vfx.setScale(2);
        }
        SoundManager.playSoundVolume(68, boss.volume, false);

    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void update() {

    }

    @Override
    public void exit() {

    }

    public boolean deallocatingFormExit = false;
    @Override
    public void deallocateState() {
        if (deallocatingFormExit) {
            return;
        }
        deallocatingFormExit = true;
        weakSpotBone = null;
        super.deallocateState();
        deallocatingFormExit = false;
    }

}
