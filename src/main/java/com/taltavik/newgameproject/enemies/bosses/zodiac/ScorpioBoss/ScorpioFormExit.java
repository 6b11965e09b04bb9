/*
 * Plays the Scorpio form's exit animation once, attaches a scaled form-change effect to the weapon
 * bone and plays a sound on entry, then flags the scorpio for removal when the animation finishes.
 * It keeps no state of its own, and update, collisions and animation events do nothing here.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class ScorpioFormExit extends ScorpioStates {

    public ScorpioFormExit(EnemyBossScorpio scorpio)
    {
        // Registers this state under id 8 with the owning scorpio.
        super(8,scorpio);

    }

    @Override
    public void update() {

    }

    @Override
    public void enter() {
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.FORM_EXIT,false,1);

        // The helper can return null, so scaling is guarded; the effect is not kept in a field, so
        // nothing here removes it later.
        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_1,1,scorpio,true,scorpio.weaponBone);
        if (vfx!=null){
            vfx.setScale(2);
        }

        SoundManager.playSoundVolume(68,scorpio.volume,false);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void onAnimationComplete(int i) {
        // Any completed animation ends the form; the scorpio is only flagged for removal, not
        // deallocated here.
        scorpio.setRemove(true);
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }
}
