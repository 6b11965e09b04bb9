/*
 * Plays FORM_EXIT with a FORM_CHANGING effect at the weapon bone and a sound, then marks the boss
 * for removal when an animation completes; EnemyBossAries enters this state once its weak-spot
 * count reaches zero.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class AriesFormExit extends AriesStates {
    public AriesFormExit(EnemyBossAries enemy) {
        super(ARIES_FORM_EXIT, enemy);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_ARIES.FORM_EXIT, false, 1);

        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING, 1, boss, true, boss.weaponBone);
        // createAdditiveVFX may return null, so the scale is set only on an effect that was
        // created.
        if (vfx != null) {
            vfx.setScale(2f);
        }

        SoundManager.playSoundVolume(68, boss.volume, false);
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animID) {
        boss.setRemove(true);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject collider) {
    }

    @Override
    public void onAnimationEvent(int eventID, float time, String event) {

    }
}
