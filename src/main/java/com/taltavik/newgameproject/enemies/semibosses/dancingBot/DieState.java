/*
 * Handles the dancing bot's death. enter clears its hammer bullets, picks an in-air or standing
 * death animation based on the state it came from, and shakes the camera. update keeps gravity and
 * ground snapping going and moves the bot sideways only while it is airborne. The completion of
 * any animation restarts the bot's death timer.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DieState extends DancingBotStates {

    public DieState(EnemySemiBossDancingBot bot) {
        super(8, bot);
    }

    @Override
    public void enter() {
        bot.removeHammerBullets();

        // Coming from state 7 or 5 uses the in-air death, which sets horizontal speed to
        // movementSpeed with movingDirection -1; any other previous state stops the bot
        // completely.
        if (bot.previousState.stateId == 7 || bot.previousState.stateId == 5) {
            bot.animation.play(EnemySemiBossDancingBot.inAirDestroyedAnimId, false, 1);
            bot.velocity.x = bot.movementSpeed;
            bot.movingDirection = -1;
        } else {
            bot.animation.play(Constants.DANCING_BOT.readyAnim, false, 1);
            bot.velocity.x = 0.0f;
            bot.velocity.y = 0.0f;
        }
        bot.shakeCameraOnHit();
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        EnemyUtils.applyGravity(bot);
        bot.snapEnemyToGround(bot);
        // Horizontal motion stops once the bot is on the ground, so an in-air death drifts only
        // until it lands.
        if (!bot.isOnGround) EnemyUtils.moveHorizontally(bot);

        bot.animation.update();
        bot.collision.updateBounds();
    }

    @Override
    public void onAnimationEvent(int id, float currentFrame, String event) {

    }

    @Override
    public void onAnimationComplete(int anim) {
        bot.restartDeathTimer();
    }

    @Override
    public void onCollide(GameObject other) {

    }
}
