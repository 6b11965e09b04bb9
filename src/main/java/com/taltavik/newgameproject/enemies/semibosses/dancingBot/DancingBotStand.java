/*
 * Keeps the dancing bot idle as state 1, the state the others return to. enter loops the stand
 * clip and starts a 3-second timer. update applies gravity and ground snapping each frame. When
 * the timer expires, update switches to the next state drawn from bot.attackPool.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DancingBotStand extends DancingBotStates {

    public DancingBotStand(EnemySemiBossDancingBot bot) {
        super(1, bot);
    }

    /**
     * play in enter restarts this timer on every visit to the stand state.
     */
    public Timer standTimer = new Timer(3.0f);
    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (standTimer != null) standTimer.dispose();
        standTimer = null;
        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    @Override
    public void enter() {
        bot.animation.play(EnemySemiBossDancingBot.standAnimId, false, -1);
        standTimer.play();
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {

    }

    @Override
    public void update() {
        // Gravity runs before the snap, so the bot settles on the ground within the same update.
        EnemyUtils.applyGravity(bot);
        bot.snapEnemyToGround(bot);
        bot.animation.advance();
        bot.collision.updateBounds();

        // The animation and bounds are advanced before the switch, so the new state starts from
        // this update's pose.
        if (standTimer.update()) {
            // Pool entries must be Integers holding valid state ids for changeState.
            bot.changeState(bot.attackPool.acquire());
        }
    }

    @Override
    public void exit() {

    }
}
