/*
 * Free-flight state: the boss moves within its bounds and, after each rest, picks its next move.
 * The defence timer takes priority. Otherwise, when the rest timer fires, the boss either arms a
 * laser attack and starts tracking, or switches to the formation attack if no laser is armed.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.PlatformService;

public class ScorpioFly extends ScorpioStates {
    public boolean attackPending;
	public boolean isDeallocating = false;

    public ScorpioFly(EnemyBossScorpio boss) {
        super(3, boss);
    }

    @Override
    public void enter() {
        scorpio.velocity.x = scorpio.movementSpeed;
        if (PlatformService.randomIntBelow(2) == 1)
            scorpio.velocity.y = scorpio.gravity;
        else
            scorpio.velocity.y = -scorpio.gravity;
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.FLY, false, -1);
        attackPending = false;
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {

        if (scorpio.defenceTimer.update()) {
            scorpio.requestState(5);
            return;
        } else if (scorpio.restTimer.update()) {

            // A roll of 3 arms the laser. Any other roll switches to the formation attack only
            // when no laser is already armed, so an armed laser is never replaced.
            if (PlatformService.randomIntRange(3, 5) == 3) {
                attackPending = true;
                scorpio.trackingTimer.play();
            } else if (!attackPending) {
                scorpio.requestState(4);
            }
        } else if (attackPending && (scorpio.trackingTimer.update() || scorpio.isPlayerInShootRange())) {
            scorpio.requestState(3);
        } else
            EnemyUtils.bounceWithinBounds(scorpio, scorpio.boundLeft, scorpio.boundRight, scorpio.boundTop, scorpio.boundBottom);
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

    @Override
    public void deallocateState()
	{
		if(isDeallocating)
		{
			return;
		}
		isDeallocating = true;
		
		super.deallocateState();
		isDeallocating = false;
	}
}
