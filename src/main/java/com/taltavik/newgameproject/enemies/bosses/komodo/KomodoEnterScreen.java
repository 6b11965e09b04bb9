/*
 * Moves the boss in at three quarters of its scale, with gravity and ground snapping, while its x
 * minus three quarters of the animation width is no greater than the view's end x; past that point
 * it requests state 2.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoEnterScreen extends KomodoStates {
    public KomodoEnterScreen(EnemyBossKomodo boss) {
        super(1, boss);
    }

    @Override
    public void onAnimationComplete(int frameIndex) {

    }

    @Override
    public void onAnimationEvent(int frameIndex, float frameTime, String name) {

    }

    @Override
    public void update() {
        // For example, with a width of 400 and a view end of 800 the state keeps running up to x
        // 1100, and at 1101 it requests state 2.
        if (boss.position.x - boss.animation.getWidth() * 0.75 <= CameraController.getViewEndX()) {
            //snapping with dynamic velocity
            float yg = boss.collision.getMaxY() - boss.position.y;
            EnemyUtils.applyGravity(boss);
            EnemyUtils.snapToGround(boss, yg * 3);

            EnemyUtils.moveHorizontally(boss);
        }else{
            boss.requestState(2);
        }

    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.ENTER_SCREEN,false,-1);
        // exit multiplies the scale by 4/3, so a scale of 1 becomes 0.75 here and goes back to 1
        // on exit.
        boss.setScale(3.0f * boss.getScaleX() / 4.0f );
    }

    @Override
    public void exit() {
        boss.setScale(4.0f * boss.getScaleX() / 3.0f );
    }

    @Override
    public void onCollide(GameObject other) {

    }
}
