/*
 * Spawn state (id 7): plays the form-enter animation once and attaches a form-changing additive
 * effect to weaponBone, doubling its scale when the effect was created. When a track completes it
 * hands over to the enter-screen state (1).
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class GeminiFormEnter extends GeminiStates {
    public GeminiFormEnter(EnemyBossGemini boss) {
        super(7, boss);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // Any track's completion triggers this, not only the form-enter track.
        boss.requestState(1);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_GEMINI.FORM_ENTER,false,1);
        Entity entity = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_3,1,boss,true,boss.weaponBone);
        if (entity != null) {
            entity.setScale(2);
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

    }
}
