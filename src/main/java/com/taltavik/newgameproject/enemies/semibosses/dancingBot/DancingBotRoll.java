/*
 * Runs the bot's rolling bounce attack as state 3. enter sends the bot up and to the right, loops
 * the roll clip, and starts a timer of bot.rollDuration. Each update bounces the bot off the
 * view's side edges at a random speed and sets its facing. Each ground contact gives a random
 * upward bounce with an impact effect, sound 65 and a camera event. After the timer expires, the
 * bot keeps bouncing and changes to state 1 only on an update where it is out of view.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.PlatformService;

public class DancingBotRoll extends DancingBotStates {

    public DancingBotRoll(EnemySemiBossDancingBot bot) {
        super(3, bot);
        // The timer reads bot.rollDuration here, so that value must be set before this state is
        // built.
        rollTimer = new Timer(bot.rollDuration);
    }

    public boolean rollFinished;
    public Timer rollTimer;

    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }

        disposing = true;
        if (rollTimer != null) rollTimer.dispose();
        rollTimer = null;

        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
    }

    @Override
    public void onCollide(GameObject obj) {
    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {

    }

    @Override
    public void enter() {
        bot.animation.play(EnemySemiBossDancingBot.rollAnimId, false, -1);
        bot.velocity.x = 15;
        bot.velocity.y = -15;
        rollTimer.play();
        rollFinished = false;
    }

    @Override
    public void update() {
        bot.snapEnemyToGround(bot);
        EnemyUtils.applyGravity(bot);
        // The new speed has the opposite sign of the current one. For example, nearing the right
        // edge with x speed 15 gives a speed between -18 and -12.
        if (bot.position.x + bot.animation.getWidth() / 2 + bot.velocity.x >= CameraController.getViewEndX()) {
            if (bot.velocity.x < 0) {
                bot.velocity.x = PlatformService.randomIntRange(12, 18);
            } else {
                bot.velocity.x = PlatformService.randomIntRange(-18, -12);
            }
            bot.animation.skeleton.skeleton.setFlipX(false);
        } else if (bot.position.x - bot.animation.getWidth() / 2 + bot.velocity.x <= CameraController.getViewX()) {
            if (bot.velocity.x < 0) {
                bot.velocity.x = PlatformService.randomIntRange(12, 18);
            } else {
                bot.velocity.x = PlatformService.randomIntRange(-18, -12);
            }
            bot.animation.skeleton.skeleton.setFlipX(true);
        }

        // Each ground contact replaces the vertical speed with an upward one between 12 and 15.
        if (bot.isOnGround) {
            bot.velocity.y = PlatformService.randomIntRange(-15, -12);

            AdditiveVFX.createAdditiveVFX(AdditiveVFX.DANCING_BOT_BOUNCE_IMPACT, 1, this.bot, false, bot.hammerBone);
            SoundManager.playSoundVolume(65, 1.0f, false);

            CameraController.onInputEvent(300, 30f, 30);

        }

        // Movement comes after the edge and ground checks, so it uses the velocity they just
        // chose.
        bot.position.x += bot.velocity.x;
        bot.position.y += bot.velocity.y;

        bot.animation.advance();
        bot.collision.updateBounds();

        if (rollTimer.update()) {
            rollFinished = true;
        }

        // rollFinished stays true once set, so the out-of-view check repeats every update until it
        // passes.
        if (rollFinished) {
            if (bot.isOutOfView()) bot.changeState(1);
        }
    }

    @Override
    public void exit() {

    }
}
