/*
 * On entry, sets the boss's facing and moving direction to 1, halves its horizontal velocity and
 * clears isAcidBody, then plays the transform animation once and requests state 17 when it ends.
 * Animation events set the vertical velocity to minus half of gravity, and leaving the state
 * starts the rest timer.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoDinoToHeli  extends KomodoStates{
    public KomodoDinoToHeli(EnemyBossKomodo boss) {
        super(15, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {
        boss.requestState(17);
    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {
        boss.velocity.y = -boss.gravity/2;
    }

    @Override
    public void update() {
        // Horizontal movement happens only while the boss is left of the view's center x.
        if (boss.position.x < CameraController.getViewCenterX()) {
            EnemyUtils.moveHorizontally(boss);
        }

        // The vertical limit compares position.y against getViewY() plus a third of the
        // animation height.
        if (boss.position.y > CameraController.getViewY()+boss.animation.getHeight()/3) {
            EnemyUtils.moveVertically(boss);
        }
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.DINO_TO_HELI,false,1);
        boss.facingDirection = 1;
        boss.movingDirection = 1;
        boss.velocity.y = 0;
        boss.velocity.x /= 2;
        boss.isAcidBody = false;
    }

    @Override
    public void exit() {
        // restTimer is polled through update() by KomodoDinoRun and KomodoHeliFly.
        boss.restTimer.play();
    }

    @Override
    public void onCollide(GameObject other) {

    }
}
