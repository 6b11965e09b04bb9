/*
 * Runs the boss's air-shot attack as a chain of one-shot animations, START, FIRE, RECOVER and END,
 * each started from onAnimationComplete when the one before it finishes, and requests state 3
 * after the last. Each animation event spawns one KomodoAirBullet from the boss's shared
 * bulletData, aimed along the weak-spot bone's world rotation.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;

public class KomodoAirShoot  extends KomodoStates{
    public KomodoAirShoot(EnemyBossKomodo boss) {
        super(4, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        if (frameIndex == Constants.KOMODO_BOSS.AIR_SHOOT_START) {
            // In this state targetAngle is set only at the hand-off from START to FIRE.
            boss.targetAngle = -boss.aimBone.getWorldRotationX();

            boss.animation.play(Constants.KOMODO_BOSS.AIR_SHOOT_FIRE, false, 1);

            return;
        }
        if (frameIndex == Constants.KOMODO_BOSS.AIR_SHOOT_FIRE) {
            boss.animation.play(Constants.KOMODO_BOSS.AIR_SHOOT_RECOVER, false, 7);

            return;
        }
        if (frameIndex == Constants.KOMODO_BOSS.AIR_SHOOT_RECOVER) {
            boss.animation.play(Constants.KOMODO_BOSS.AIR_SHOOT_END, false, 1);

            return;
        }
        // Reached after END, or for any animation id not matched above.
        boss.requestState(3);
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        // Fires on every event, whatever its frame index or name.
        fireAirBullet();
    }

    private void fireAirBullet() {
        float angle = boss.weakSpotBone.getWorldRotationX();

        float angleX = Utility.cosDeg(angle);
        float angleY = Utility.sinDeg(angle);

        // The bullet's rotation mirrors its direction, so an angle of 30 gives 150, and its draw
        // order is one below the boss.
        boss.bulletData.set(boss.shootBone2.getWorldX(), boss.shootBone2.getWorldY(), angleX, angleY, 0.7f, 0.7f, -angle + 180.0f, boss.airAttackDamage, false, boss.drawOrder - 1.0f);
        KomodoAirBullet.spawn(boss.bulletData);
    }

    @Override
    public void update() {

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.AIR_SHOOT_START, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
}
