/*
 * Stops the Scorpio, plays its formation-attack animation once and holds a charging effect on the
 * head bone. The animation's event spawns the formation attack and flags the effect for removal,
 * and completion requests the scorpio's dieState. The effect is the only resource this state owns;
 * exit, the event or deallocateState release it.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class ScorpioFormationAttack extends ScorpioStates {

    public AdditiveVFX vfx;
    /**
     * Re-entry guard for this override, separate from the base class flag, so a nested call during
     * teardown returns at once.
     */
    public boolean deallocatingAttack = false;
    public ScorpioFormationAttack(EnemyBossScorpio scorpio)
    {
        super(4,scorpio);
    }

    @Override
    public void deallocateState() {
        if (deallocatingAttack) {
            return;
        }
        deallocatingAttack = true;
        if (vfx!=null){
            vfx._deallocateClass();
        }
        vfx = null;
        // The state's own effect is released before the base teardown, which deallocates the
        // scorpio itself.
        super.deallocateState();
        deallocatingAttack = false;
    }

    @Override
    public void update() {
    }



    @Override
    public void enter() {
        scorpio.velocity.y = scorpio.velocity.x = 0;
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.FORMATION_ATTACK,false,1);

        // Stored so exit or the animation event can flag it for removal; it may be null.
        vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.ENERGY_STORE_2, -1, scorpio, true,scorpio.headBone);

    }

    @Override
    public void exit() {
        if (vfx!=null) {
            vfx.setRemove(true);
        }
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void onAnimationComplete(int i) {
        // Completion goes straight to the scorpio's dieState, so this attack is the last state
        // before dying.
        scorpio.requestState(scorpio.dieState);
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

        // Every animation event spawns the attack, whatever its index, float or name.
        scorpio.spawnFormationAttack();

        if (vfx!=null){
            vfx.setRemove(true);
        }
    }
}
