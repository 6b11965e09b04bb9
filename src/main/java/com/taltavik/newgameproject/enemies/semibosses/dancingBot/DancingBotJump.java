/*
 * Runs the bot's leap at the player as state 4. enter plays the jump clip and sets the peak height
 * to 35% of the view height. The clip's event with id 20 computes a ballistic velocity toward the
 * player's current x and lifts the bot off the ground. When the clip completes, a left or right
 * in-air clip is chosen by the player's side at that moment. update applies gravity, keeps the bot
 * inside the view horizontally, and moves it only while airborne. Touching ground during an in-air
 * clip plays the land clip, whose completion returns to state 1.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class DancingBotJump extends DancingBotStates {

    /**
     * Peak height of the jump in world units, set in enter.
     */
    public float jumpSpeed;

    public DancingBotJump(EnemySemiBossDancingBot bot) {
        super(4, bot);
    }

    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;

        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == EnemySemiBossDancingBot.landAnimId) {
            bot.changeState(1);
        } else if (animId == EnemySemiBossDancingBot.jumpAnimId) {
            float destinationX = ViewGameplay.player.position.x;
            if (destinationX >= bot.position.x) {
                bot.animation.play(EnemySemiBossDancingBot.jumpInAirRightAnimId, false, -1);
            } else {
                bot.animation.play(EnemySemiBossDancingBot.jumpInAirLeftAnimId, false, -1);

            }
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {
        // The take-off event counts only while the jump clip itself is playing.
        if (bot.animation.animationId == EnemySemiBossDancingBot.jumpAnimId) {

            if (animId == 20) {
                // Aims at the player's x at the moment of take-off, so later player movement does
                // not steer the jump.
                bot.velocity = computeJumpVelocity(jumpSpeed, ViewGameplay.player.position.x - bot.position.x);
                bot.isOnGround = false;

            }
        }
    }

    @Override
    public void enter() {
        bot.maxVelocityY = 999.f;

        bot.animation.play(EnemySemiBossDancingBot.jumpAnimId, false, 1);
        // For example, a view height of 720 gives a peak of 252.
        jumpSpeed = CameraController.getViewHeight() * 0.35f;
    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(bot);
        bot.snapEnemyToGround(bot);

        if (bot.isOnGround) {
            // Landing is recognised only from an in-air clip, so touching ground during the jump
            // clip itself does nothing here.
            if (bot.animation.animationId == EnemySemiBossDancingBot.jumpInAirLeftAnimId || bot.animation.animationId == EnemySemiBossDancingBot.jumpInAirRightAnimId) {
                bot.animation.play(EnemySemiBossDancingBot.landAnimId, false, 1);

                CameraController.onInputEvent(300, 30f, 30);
            }
        }

        // The right edge test includes the next step, while the left test uses the current
        // position. Each clamp pins the bot's centre half its width inside the edge.
        if (bot.position.x + bot.animation.getWidth() / 2 + bot.velocity.x >= CameraController.getViewEndX()) {
            bot.position.x = CameraController.getViewEndX() - bot.animation.getWidth() / 2;
        }

        if (bot.position.x - bot.animation.getWidth() / 2 <= CameraController.getViewX()) {
            bot.position.x = CameraController.getViewX() + bot.animation.getWidth() / 2;
        }

        // Position moves only while airborne, so the bot stays put until the take-off event.
        if (!bot.isOnGround) {
            bot.position.x += bot.velocity.x;
            bot.position.y += bot.velocity.y;
        }
        bot.animation.advance();
        bot.collision.updateBounds();

    }

    @Override
    public void exit() {
        // Set when the state ends, whatever state follows.
        bot.fallSpeedScale = 8f;
    }

    /**
     * The bot rises for -vy/gravity updates and falls for as many, so vx spreads dist over twice
     * that time. For example, gravity 1 and a height of 200 give vy -20 and 40 updates of flight;
     * a dist of 400 then gives vx 10. gravity must be positive: at zero, vy is 0 and vx divides 0
     * by 0.
     */
    public final Point computeJumpVelocity(float jumpSpeed, float dist) {

        float vy = -(float) Math.sqrt(bot.gravity * 2.0f * jumpSpeed); //  gives a peak height of jumpSpeed.
        float vx = dist * bot.gravity / (-vy * 2);  // covers dist over the whole flight time

        return new Point(vx, vy);
    }
}
