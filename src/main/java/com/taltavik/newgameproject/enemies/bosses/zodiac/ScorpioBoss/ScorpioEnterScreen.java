/*
 * Moves the Scorpio horizontally with the looping fly clip until its x is at or below the static
 * enterScreenX set in onAwake. It then requests the dieState key, which holds ScorpioFly.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class ScorpioEnterScreen extends ScorpioStates {
    public ScorpioEnterScreen(EnemyBossScorpio boss) {
        super(1, boss);
    }

    @Override
    public void enter() {
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.FLY, false, -1);
    }

    @Override
    public void exit() {
        // Starts the rest period as the boss arrives, so ScorpioFly's first choice of attack waits
        // for it.
        scorpio.restTimer.play();
    }

    @Override
    public void update() {
        EnemyUtils.moveHorizontally(scorpio);
        if (scorpio.position.x <= EnemyBossScorpio.enterScreenX) {
            scorpio.requestState(scorpio.dieState);
        }
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationComplete(int index) {

    }
}
