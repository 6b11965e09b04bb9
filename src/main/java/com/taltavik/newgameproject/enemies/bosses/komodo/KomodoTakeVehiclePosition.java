/*
 * Brings the boss in from the right edge: entering cuts its horizontal speed to a third, and exit
 * multiplies it back. While the boss is at or past the right limit, update applies gravity, snaps
 * it to the ground and moves it. Once the boss is inside, update starts the boss's cinematic a
 * single time, or goes straight to state 3 if the boss has no cinematic.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoTakeVehiclePosition extends KomodoStates {

    /**
     * Set on the first frame inside the limit, so the cinematic start is not repeated on later
     * frames.
     */
    public boolean cinematicStarted = false;
    public boolean disposing8 = false;
    public KomodoTakeVehiclePosition(EnemyBossKomodo boss) {
        super(2, boss);
    }

    @Override
    public void onAnimationComplete(int animID) {
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName) {
    }

    @Override
    public void enter() {
        boss.movingDirection = -1;
        boss.velocity.x /= 3f;
        boss.isAcidBody = false;
    }

    @Override
    public void exit() {
        boss.velocity.x *= 3f;
    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {

        if (boss.position.x >= CameraController.getRightLimitX()) {
            float gapBetweenGroundAndBoss = boss.collision.getMaxY() - boss.position.y;

            EnemyUtils.applyGravity(boss);
            // The ground snap distance is twice the gap from position to the collision's max Y;
            // for example, maxY 140 and y 100 give a gap of 40 and a snap distance of 80.
            EnemyUtils.snapToGround(boss, gapBetweenGroundAndBoss * 2);
            EnemyUtils.moveHorizontally(boss);
        }  else if (boss.cinematic != null) {
            if(!cinematicStarted)
            {
                boss.cinematic.start();
                cinematicStarted = true;
            }
        } else {
            boss.requestState(3);
        }
    }

    @Override
    public void deallocateState() {
        if (disposing8 == true) {
            return;
        }
        disposing8 = true;
        super.deallocateState();
        disposing8 = false;
    }
}
