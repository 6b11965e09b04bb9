/*
 * Runs the Scorpio's counterattack during defence. The boss stops and plays the attack clip once,
 * with a charging effect attached to its energy bone. It fires on the clip's event, then returns
 * to the defence state, which resumes its loop.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class ScorpioDefenceAttack extends ScorpioStates {

    public AdditiveVFX energyEffect;
	public boolean isDeallocating = false;

    public ScorpioDefenceAttack(EnemyBossScorpio boss) {
        super(6, boss);
    }

    @Override
    public void enter() {
        scorpio.velocity.x = scorpio.velocity.y = 0;
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.DEFENCE_ATTACK, false, 1);
        energyEffect = AdditiveVFX.createAdditiveVFX(AdditiveVFX.SCORPIO_ENERGY_STORE, -1, scorpio, true, scorpio.energyBone);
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
        // Every animation event, whatever its index, removes the charge effect and fires; with
        // stateId 6, onAttackEvent takes the bullet branch.
        if (energyEffect != null) {
            energyEffect.setRemove(true);
        }
        scorpio.onAttackEvent();
    }

    @Override
    public void onAnimationComplete(int index) {
    	
        scorpio.requestState(5);
    }

    @Override
    public void deallocateState()
	{
		if(isDeallocating)
		{
			return;
		}
		isDeallocating = true;
		
		if(energyEffect !=null)
		{
			energyEffect._deallocateClass();
		}
		energyEffect = null;
		super.deallocateState();
		isDeallocating = false;
	}
}
