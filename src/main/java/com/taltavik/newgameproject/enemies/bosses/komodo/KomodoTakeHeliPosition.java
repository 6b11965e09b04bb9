/*
 * Flies the boss around the view until it reaches a handover point, then passes to state 16.
 * Entering sets vertical velocity to -gravity. Update flips it to gravity/2 once the boss is below
 * viewY minus half its height. It also moves the boss horizontally until it is within one
 * movementSpeed of the view centre.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class KomodoTakeHeliPosition extends KomodoStates {
    public KomodoTakeHeliPosition(EnemyBossKomodo boss) {
        super(17, boss);

    }

    @Override
    public void onAnimationComplete(int animID) {
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName) {
    }

    @Override
    public void enter() {
        boss.animation.play(Constants.KOMODO_BOSS.HELI_FLY, false, -1);
        boss.velocity.y = -boss.gravity;
    }

    @Override
    public void exit() {
        boss.velocity.x = boss.movementSpeed;
        boss.velocity.y = boss.gravity;
        boss.isAcidBody = false;
    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update()
    {
        if (boss.position.y < CameraController.getViewY() - boss.animation.getHeight() / 2) {
            boss.velocity.y = boss.gravity / 2;
        }

        float distance = Math.abs(boss.position.x - CameraController.getViewCenterX());

        if (distance > boss.movementSpeed) {
            EnemyUtils.moveHorizontally(boss);
        }


        // The state ends only after that reversal, once the boss passes viewY plus a third of its
        // height; until then it keeps moving vertically.
        if (boss.velocity.y > 0 && boss.position.y > CameraController.getViewY() + boss.animation.getHeight() / 3) {
            boss.requestState(16);
        } else {
            EnemyUtils.moveVertically(boss);
        }
    }
}
