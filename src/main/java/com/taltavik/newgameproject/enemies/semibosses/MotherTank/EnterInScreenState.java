/*
 * The tank's opening state: it faces the player, walks forward and turns at walls. In a boss scene
 * it switches to idle once within 20 units of walkTargetPosition and starts the intro cinematic.
 * Otherwise it requests state 1 once it is a quarter of the way into the view from the side it
 * entered.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class EnterInScreenState extends MotherTankStates {
    public EnterInScreenState(int stateId, EnemySemiBossMotherTank mother_tank) {
        super(stateId, mother_tank);
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onAnimationEvent(int animationId, float time, String eventName) {

    }

    @Override
    public void enter() {
        tank.animation.play(Constants.MOTHER_TANK.MOVE_FORWARD, true, -1);
        tank.faceTowardPlayer();
        tank.velocity.x = tank.movementSpeed;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        checkEntry();
        // Once the idle animation plays, wall turns stop, so the tank no longer reverses after
        // reaching its target.
        if (tank.animation.animationId != Constants.MOTHER_TANK.IDLE) {
            EnemyUtils.turnAroundAtWall(tank);
        }
    }

    public final void checkEntry() {
        if (tank.isMoving) {
            // With walkTargetPosition 500, any x from 480 to 520 counts as arrived.
            if (tank.position.x >= tank.walkTargetPosition - 20 && tank.position.x <= tank.walkTargetPosition + 20) {
                // The idle check means the cinematic starts only on the first frame inside the
                // window.
                if (tank.animation.animationId != Constants.MOTHER_TANK.IDLE) {
                    tank.animation.play(Constants.MOTHER_TANK.IDLE, false, -1);
                    tank.introCinematic.start();
                }
            }
        } else if (tank.facingDirection == 1 && tank.position.x > CameraController.getViewX() + CameraController.getViewWidth() * 0.25f ||
                tank.facingDirection == -1 && tank.position.x < CameraController.getViewX() + CameraController.getViewWidth() * 0.75f) {
            // With view x 0 and width 1000, a tank facing 1 past x 250, or facing -1 below x 750,
            // ends its entry.
            tank.requestState(1);
        }

    }
}
