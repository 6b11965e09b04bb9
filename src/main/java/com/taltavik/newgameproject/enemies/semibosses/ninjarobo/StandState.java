/*
 * Idles the robo between attacks and picks the next one. enter() diverts to state 9 once
 * damageTaken reaches teleportDamageThreshold. Otherwise the idle timer runs while update() keeps
 * the robo grounded and facing the player, and when it fires the next state id is drawn from
 * robo.attackPool.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

class StandState extends NinjaStates {

    public Timer idleTimer;
    public StandState(int id, EnemySemiBossNinjaRobo robo) {
        super(id, robo);
        // The duration is read from robo.standDuration once, here at construction.
        idleTimer = new Timer(robo.standDuration);
    }

    @Override
    public void onAnimationComplete(int animID) {

    }

    @Override
    public void onAnimationEvent(int animationID, float frameNo, String events) {

    }

    @Override
    public void enter() {
        if (robo.damageTaken >= robo.teleportDamageThreshold) robo.requestState(9);
        else {
            robo.animation.play(Constants.NINJA_BOSS.IDLE, false, -1);
            idleTimer.play();
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject other) {

    }
    public boolean disposing16 = false;

    @Override
    public void deallocateState() {
        if (disposing16) return;
        disposing16 = true;
        if (idleTimer != null) idleTimer.dispose();
        idleTimer = null;
        super.deallocateState();
        disposing16 = false;
    }

    @Override
    public void update() {
        if(idleTimer.update()){
            // On the frame the timer fires, only the next state is requested; gravity, animation
            // and bounds are not updated that frame.
            int state = (Integer) robo.attackPool.acquire();
            robo.requestState(state);
        } else {
            EnemyUtils.applyGravity(robo);
            updateGroundPoly();
            robo.faceTowardPlayer();

            robo.animation.skeleton.skeleton.setFlipX(robo.facingDirection == 1);
            robo.animation.advance();
            robo.collision.updateBounds();
        }
    }
}
