/*
 * Runs the bot's take-off as state 5. enter plays flyPart1 once and starts a 4-second timer. When
 * flyPart1 completes, the bot fires a hammer ring (first phase only), spawns a jet effect at
 * jetBone, loops flyPart2 with looping sound 63, and gets an upward speed of 10. update keeps the
 * jet on the bone and raises the bot until it is half its height past the view's top line. When
 * the timer expires, update hands over to state 7. exit removes the jet and stops its sound.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class DancingBotFlying extends DancingBotStates {

    public float angle = 0;

    /**
     * Started in enter; the first update that reports expiry switches to state 7.
     */
    public Timer flyTimer = new Timer(4.0f);

    public AdditiveVFX jetVfx;

    public DancingBotFlying(EnemySemiBossDancingBot bot) {
        super(5, bot);

    }

    /**
     * While set, a nested call to deallocateState returns at once, so the timer and jet are
     * released only once.
     */
    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (flyTimer != null) flyTimer.dispose();
        flyTimer = null;

        if (jetVfx != null) jetVfx._deallocateClass();
        jetVfx = null;
        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == EnemySemiBossDancingBot.flyPart1AnimId) {
            if (!bot.secondPhase) bot.fireHammerRing();

            jetVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.JET_11, bot.jetBone.getWorldX(), bot.jetBone.getWorldY(), -1, bot);
            bot.animation.play(EnemySemiBossDancingBot.flyPart2AnimId, false, -1);
            SoundManager.playSimple(63, true);
            // A negative y speed moves the bot up; clearing isOnGround also stops the gravity call
            // in update.
            this.bot.velocity.y = -10;
            this.bot.isOnGround = false;
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {

    }

    @Override
    public void enter() {
        bot.animation.play(EnemySemiBossDancingBot.flyPart1AnimId, false, 1);
        flyTimer.play();
    }

    @Override
    public void exit() {
        // The jet and its looping sound exist only after flyPart1 has completed, so an early exit
        // has nothing to stop.
        if (jetVfx != null) {
            jetVfx.setRemove(true);
            SoundManager.stopSound(63);
        }
    }

    @Override
    public void update() {
        if (bot.animation.animationId == EnemySemiBossDancingBot.flyPart2AnimId) {
            if (jetVfx != null) {
                jetVfx.position.x = bot.jetBone.getWorldX();
                jetVfx.position.y = bot.jetBone.getWorldY();
                jetVfx.rotation = bot.rotation;

            }
        }

        // Rising stops at the view's top line minus half the bot's height. For example, with viewY
        // 0 and a height of 200, the bot climbs until y drops below -100, then hangs there.
        if (bot.position.y >= CameraController.getViewY() - (bot.animation.getHeight() / 2)) {
            bot.position.y += bot.velocity.y;
        }

        bot.snapEnemyToGround(bot);

        // Gravity applies only before take-off, while flyPart1 still plays on the ground.
        if (this.bot.isOnGround) {
            EnemyUtils.applyGravity(bot);
        }
        if (flyTimer.update()) {
            bot.changeState(7);
            SoundManager.playSoundVolume(54, 1.0f, false);
        }
        bot.animation.advance();
        bot.collision.updateBounds();
    }

    @Override
    public String toString() {
        return super.toString() + "angle " + angle;
    }
}
