/*
 * Drives the bouncing-ball attack through three one-shot animations, START, FIRE and END, chained
 * in onAnimationComplete, and then requests state 11. Any animation event spawns a
 * BouncyBallBullet at the bounce bone, using the boss's shared bulletData.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;

public class KomodoBounceBallShoot  extends KomodoStates {
    public KomodoBounceBallShoot(EnemyBossKomodo boss) {
        super(13, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        if (frameIndex == Constants.KOMODO_BOSS.BOUNCE_BALL_START) {
            boss.animation.play(Constants.KOMODO_BOSS.BOUNCE_BALL_FIRE, false, 1);
            return;
        }
        if (frameIndex == Constants.KOMODO_BOSS.BOUNCE_BALL_FIRE) {
            boss.animation.play(Constants.KOMODO_BOSS.BOUNCE_BALL_END, false, 1);
            return;
        }
        // Only END ends the state; an unmatched id is ignored and does not force a transition.
        if (frameIndex == Constants.KOMODO_BOSS.BOUNCE_BALL_END) {
            boss.requestState(11);
        }
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        // Runs for every event regardless of frame or name, so each event adds another ball.
        fireBounceBall();
    }

    private void fireBounceBall() {
        // Speed is written straight onto the shared bulletData before set is called.
        boss.bulletData.speed = 3;
        // The ball takes the boss's current scale and a draw order one above the boss.
        boss.bulletData.set(boss.bounceBone.getWorldX(), boss.bounceBone.getWorldY(), 1, 1, boss.getScaleX(), boss.getScaleY(), 0.0f, boss.bounceBallDamage, false, boss.drawOrder + 1.0f);
        BouncyBallBullet.spawn(boss.bulletData);
    }

    @Override
    public void update() {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.BOUNCE_BALL_START, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
