/*
 * Plays the bot's half-destroyed sequence as state 9, running destroyedAnim once and then
 * returning to state 1. Animation events with id 70 spawn explosions at the bot's explosion bones.
 * update only advances the animation and collision bounds, so the bot neither moves nor falls
 * here.
 */
package com.taltavik.newgameproject.enemies.semibosses.dancingBot;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;

public class DancingBotHalfDestroyed extends DancingBotStates {

    public Bone explosionBone;

    public DancingBotHalfDestroyed(EnemySemiBossDancingBot bot) {
        super(9, bot);
    }

    public boolean disposing = false;

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        explosionBone = null;

        super.deallocateState();
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Only the destroyed clip's completion ends the state.
        if (animId == EnemySemiBossDancingBot.destroyedAnimId) {
            bot.changeState(1);
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onAnimationEvent(int animId, float trackTime, String name) {
        // The check uses the event's animId argument, not the event name.
        if (animId == 70) {
            bot.dieExplosions.spawnAtBones();
        }
    }

    @Override
    public void enter() {
        bot.animation.play(EnemySemiBossDancingBot.destroyedAnimId, false, 1);
        // Spine's findBone returns null when the skeleton has no bone of that name.
        explosionBone = bot.animation.skeleton.skeleton.findBone("explosionBone7");
    }

    @Override
    public void update() {
        bot.animation.advance();
        bot.collision.updateBounds();
    }

    @Override
    public void exit() {

    }

}
