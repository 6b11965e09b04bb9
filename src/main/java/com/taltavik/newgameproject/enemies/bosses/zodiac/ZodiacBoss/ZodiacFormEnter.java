/*
 * State 4 of the Zodiac boss: plays the end-of-form animation, makes the boss targetable again and
 * shows a form-change effect at the weapon bone; when the animation completes it requests state 2
 * so the boss flies back to entryPoint.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class ZodiacFormEnter extends ZodiacStates{

    public ZodiacFormEnter(EnemyBossZodiac enemy) {
        super(4, enemy);
    }

    @Override
    public void onAnimationComplete(int animID) {
        boss.requestState(2);
    }

    @Override
    public void onAnimationEvent(int animID, float time, String event) {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS.END_FORM, false,1);
        boss.targetable = true;
        // The null check lets entry continue when no effect was created; the scale is applied only
        // to an effect that exists.
        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.FORM_CHANGING_4, 1, boss, true, boss.weaponBone);
        if (vfx != null) {
            vfx.setScale(2);
        }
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
}
