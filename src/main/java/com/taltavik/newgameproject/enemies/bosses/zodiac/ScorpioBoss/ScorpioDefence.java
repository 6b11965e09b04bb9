/*
 * Runs the Scorpio's defence phase. The boss turns immune and moves within its bounds while two
 * timers run. When the shield timer fires, it switches to the defence attack (state 6). When the
 * immunity timer fires first, it plays the end clip, drops immunity and returns to dieState, which
 * is free flight.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.PlatformService;

public class ScorpioDefence extends ScorpioStates {

    public Timer immuneTimer, shieldTimer;
	public boolean isDeallocating = false;

    public ScorpioDefence(EnemyBossScorpio boss) {
        super(5, boss);
        immuneTimer = new Timer(boss.scorePopupValue);
        // Both lengths come from immuneTime. With immuneTime 6 the shield timer is 4, so the
        // attack comes first; with immuneTime 1 it is 1.5, so immunity ends before any attack.
        shieldTimer = new Timer(1 + boss.scorePopupValue / 2);
    }

    @Override
    public void enter() {
    	
        scorpio.velocity.x = scorpio.movementSpeed;
        if (PlatformService.randomIntBelow(2) == 1)
            scorpio.velocity.y = scorpio.gravity;
        else
            scorpio.velocity.y = -scorpio.gravity;
        // Coming back from the defence attack only resumes the loop clip; immunity and both timers
        // carry on instead of restarting.
        if(scorpio.previousState.stateId == 6) {
            scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_LOOP, false, -1);
            return;
        }
        scorpio.isImmune = true;
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_START, false, 1);
        immuneTimer.play();
        shieldTimer.play();
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {

        // The immunity timer is checked first, so on a frame when it fires the shield timer is not
        // updated.
        if (immuneTimer.update()) {
            immuneTimer.stop();
            shieldTimer.stop();
            scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_END, false, 1);
        } else if (shieldTimer.update())
            scorpio.requestState(6);
        else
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
        if (index == Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_START)
            scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_LOOP, false, -1);
        else if (index == Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_END) {
            scorpio.isImmune = false;
            scorpio.requestState(scorpio.dieState);
        }
    }


    @Override
    public void deallocateState()
	{
		if(isDeallocating)
		{
			return;
		}
		isDeallocating = true;
		
		if(shieldTimer !=null)
		{
			shieldTimer.dispose();
		}
		shieldTimer = null;
		
		if(immuneTimer !=null)
		{
			immuneTimer.dispose();
		}
		immuneTimer = null;
		super.deallocateState();
		isDeallocating = false;
	}
}
