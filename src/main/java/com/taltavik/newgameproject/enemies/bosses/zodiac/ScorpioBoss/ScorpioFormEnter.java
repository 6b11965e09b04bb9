/*
 * First state the Scorpio enters: it plays the form-enter clip once and, when any animation
 * completes, requests state 1 so the boss starts its entry flight.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class ScorpioFormEnter extends ScorpioStates {
    public ScorpioFormEnter(EnemyBossScorpio boss) {
        super(7, boss);
    }

    @Override
    public void enter() {
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.FORM_ENTER, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationComplete(int index) {
        scorpio.requestState(1);
    }
}
