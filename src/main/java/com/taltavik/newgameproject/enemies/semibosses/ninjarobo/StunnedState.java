/*
 * Holds the robo stunned for a fixed time and then requests state 1. STUN_START plays once, and
 * STUN_LOOP loops until the stun timer fires in update(). STUN_END then plays, and its completion
 * hands control on; gravity and ground contact keep running throughout.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class StunnedState extends NinjaStates {

    public Timer stunTimer;
    public StunnedState(int id, EnemySemiBossNinjaRobo robo) {
        super(id, robo);
        // stunDuration is read once, at construction.
        stunTimer = new Timer(robo.stunDuration);
    }
    public boolean disposing17 = false;

    @Override
    public void deallocateState() {
        if (disposing17) return;
        disposing17 = true;
        if (stunTimer != null) stunTimer.dispose();
        stunTimer = null;
        super.deallocateState();
        disposing17 = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.NINJA_BOSS.STUN_START) {
            robo.animation.play(Constants.NINJA_BOSS.STUN_LOOP, false, -1);
            // The timer starts only after STUN_START finishes, so the total stun lasts that
            // animation plus stunDuration plus STUN_END.
            stunTimer.play();
        } else if (animID == Constants.NINJA_BOSS.STUN_END) {
            robo.requestState(1);
        }
    }

    @Override
    public void onAnimationEvent(int animationID, float frameNo, String events) {

    }

    @Override
    public void enter() {
        robo.animation.play(Constants.NINJA_BOSS.STUN_START, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        if(stunTimer.update()){
            robo.animation.play(Constants.NINJA_BOSS.STUN_END, false, 1);
        }
        EnemyUtils.applyGravity(robo);
        updateGroundPoly();
        robo.animation.advance();
        robo.collision.updateBounds();
    }
}
