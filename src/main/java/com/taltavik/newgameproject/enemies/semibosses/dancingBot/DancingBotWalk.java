/*
 * Walks the dancing bot across the camera view for a timed spell and then brings it to a stand.
 * enter starts the stand-to-walk animation with the bot still, and when that animation finishes,
 * onAnimationComplete starts the walk loop at speed 6. update turns the skeleton to face the
 * motion and bounces the bot off the view edges. Once the timer has run out and the bot is out of
 * view, it plays walk-to-stand, whose completion changes to state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DancingBotWalk extends DancingBotStates {

    /**
     * The timer is set to 5.0 and restarted on each enter; the first time walkTimer.update returns
     * true, it latches isTimerDone.
     */
    public Timer walkTimer = new Timer(5.0f);
    public boolean isTimerDone;

    public DancingBotWalk(EnemySemiBossDancingBot bot) {
        super(2, bot);
    }

    @Override
    public void deallocateState() {
        if (isDeallocating7) return;
        isDeallocating7 = true;

        if (walkTimer != null) walkTimer.dispose();
        walkTimer = null;

        super.deallocateState();
        isDeallocating7 = false;
    }

    public boolean isDeallocating7 = false;

    @Override
    public void enter() {
        bot.animation.play(EnemySemiBossDancingBot.standToWalkAnimId, false, 1);

        bot.velocity.x = 0.0f;
        walkTimer.play();
        isTimerDone = false;

    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(bot);
        bot.snapEnemyToGround(bot);

        //Wall checking
        if (bot.velocity.x > 0.0f) {
            bot.animation.skeleton.skeleton.setFlipX(true);
        } else {
            bot.animation.skeleton.skeleton.setFlipX(false);
        }

        // The edge test uses the next position. With position.x 990, width 20, velocity 6 and a
        // view end of 1000, 990+20+6=1016 reaches the edge, so velocity becomes -6 before the move
        // below applies it.
        if (bot.position.x + bot.animation.getWidth() + bot.velocity.x >= CameraController.getViewEndX()) {
            bot.velocity.x = -bot.velocity.x;
            bot.animation.skeleton.skeleton.setFlipX(true);

        } else if (bot.position.x - bot.animation.getWidth() + bot.velocity.x <= CameraController.getViewX()) {
            bot.velocity.x = -bot.velocity.x;
            bot.animation.skeleton.skeleton.setFlipX(false);
        }

        //Walk timer logic
        if (walkTimer.update()) {
            isTimerDone = true;
        }
        // The stand transition needs the bot off screen as well as the timer done, so the bot
        // keeps walking while it is visible.
        if (isTimerDone && bot.isOutOfView()) {
            bot.animation.play(EnemySemiBossDancingBot.walkToStandAnimId, false, 1);
            bot.velocity.x = 0.0f;
        }

        bot.position.x += bot.velocity.x;

        bot.animation.update();
        bot.collision.updateBounds();
    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void onAnimationEvent(int id, float currentFrame, String event) {

    }

    @Override
    public void onAnimationComplete(int anim) {
        if (anim == EnemySemiBossDancingBot.standToWalkAnimId) {
            bot.animation.play(EnemySemiBossDancingBot.walkAnimId, false, -1);
            // Movement starts only here, after the stand-to-walk animation, because enter sets
            // velocity to zero.
            bot.velocity.x = 6.0f;
            return;
        }
        if (anim == EnemySemiBossDancingBot.walkToStandAnimId) {
            bot.changeState(1);
        }
    }
}
