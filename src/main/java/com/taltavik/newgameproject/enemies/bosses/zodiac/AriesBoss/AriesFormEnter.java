/*
 * Plays FORM_ENTER when the boss is created and, once an animation completes, switches to
 * AriesEnterScreen; update does nothing, so the boss stays put until then.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class AriesFormEnter extends AriesStates {
    public AriesFormEnter(EnemyBossAries enemy) {
        super(ARIES_FORM_ENTER, enemy);
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.ZODIAC_BOSS_ARIES.FORM_ENTER, false, 1);
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int animID) {

        // Any completed animation id triggers the switch, not only FORM_ENTER.
        boss.requestState(ARIES_ENTER_SCREEN);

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
