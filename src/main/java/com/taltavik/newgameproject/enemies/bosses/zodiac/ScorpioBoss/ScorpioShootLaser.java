/*
 * Stops the Scorpio, plays its laser animation once with a scaled muzzle effect on the head bone,
 * and fires through the scorpio's attack event. While active it pins the scorpio's current bullet
 * to the head bone each frame, so the shot follows the animated head. When the animation ends it
 * requests dieState, and the muzzle effect is released on exit or teardown.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class ScorpioShootLaser extends ScorpioStates {

    public AdditiveVFX laserVfx;
    /**
     * Re-entry guard for this override, kept apart from the base class flag, so a nested call
     * returns immediately.
     */
    public boolean deallocatingLaser = false;
    public ScorpioShootLaser(EnemyBossScorpio scorpio) {
        super(3,scorpio);
    }

    @Override
    public void deallocateState() {
        if (deallocatingLaser) {
            return;
        }
        deallocatingLaser = true;
        if (laserVfx!=null){
            laserVfx._deallocateClass();
        }
        laserVfx = null;
        super.deallocateState();
        deallocatingLaser = false;
    }

    @Override
    public void update() {
        // Frames with no bullet are skipped; otherwise the bullet's position is copied from the
        // head bone's world coordinates each update.
        if (scorpio.bullet!=null){
            scorpio.bullet.position.x = scorpio.headBone.getWorldX();
            scorpio.bullet.position.y = scorpio.headBone.getWorldY();
        }
    }



    @Override
    public void enter()
    {
        scorpio.velocity.y = scorpio.velocity.x = 0;
        scorpio.animation.play(Constants.ZODIAC_BOSS_SCORPIO.SHOOT_LASER,false,1);

        // Kept in a field so exit can flag it for removal and deallocateState can release it.
        laserVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.BOSS_RAY_MUZZLE2_ORANGE, -1, scorpio, true,scorpio.headBone);
        if (laserVfx!=null){laserVfx.setScale(2);}

    }

    @Override
    public void exit() {
        if (laserVfx!=null) {
            laserVfx.setRemove(true);
        }

    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void onAnimationComplete(int i) {
        // Completion of the laser animation moves the scorpio to its dieState.
        scorpio.requestState(scorpio.dieState);
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

        // Each animation event triggers the scorpio's attack; the index, float and name are
        // ignored.
        scorpio.onAttackEvent();

    }
}
