/*
 * Runs the tank's dash attack as one state of its state machine. Entry starts a backward move;
 * once the body reaches past a camera edge, a timer charges the dash while the animation speeds up
 * and small blasts spawn, and then dash() sets a fast forward velocity. Crossing a view threshold
 * switches back to a backward move and sets turnPending, and crossing a further threshold
 * afterwards requests state 1. update() depends on enter() having created dashTimer and found
 * explosionBone.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.enemies.EnemyUtils;

class DashState extends MotherTankStates {

    /**
     * Re-entrancy guard: super.deallocateState() tears down the tank, which calls
     * deallocateState() on every state again, and this flag makes that nested call return at once.
     */
    public boolean deallocating = false;
    public Timer dashTimer;
    public int frameCounter;
    /**
     * Skeleton time scale during the charge; it starts at 1 and grows by 0.03 per charging frame,
     * so ten such frames bring it to 1.3.
     */
    public float animationSpeed;
    public boolean turnPending;
    public Bone explosionBone;

    public DashState(int stateId, EnemySemiBossMotherTank tank) {
        super(stateId, tank);
    }

    @Override
    public void deallocateState() {
        if (deallocating) return;
        deallocating = true;
        if (dashTimer != null) {
            dashTimer.dispose();
        }
        dashTimer = null;
        explosionBone = null;
        super.deallocateState();
        deallocating = false;
    }

    @Override
    public void enter() {
        tank.animation.play(Constants.MOTHER_TANK.MOVE_BACKWARD, false, -1);
        tank.faceTowardPlayer();
        tank.velocity.x = -1.5f * tank.movementSpeed;
        dashTimer = new Timer(1.3f);
        explosionBone = tank.animation.skeleton.skeleton.findBone("explosionBone4");
        animationSpeed = 1;
    }

    @Override
    public void exit() {

    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onAnimationEvent(int animationId, float time, String eventName) {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {
        //if body reaches past either screen edge
        if (tank.position.x + tank.animation.getWidth() * .6f > CameraController.getViewEndX() ||
                tank.position.x - tank.animation.getWidth() * .6f < CameraController.getViewX()) {
            frameCounter++;
            // The first frame at the edge only starts the timer; later frames add a blast every
            // tenth frame and speed up the animation.
            if (!dashTimer.isRunning()) {
                dashTimer.play();
            } else {
                if (frameCounter % 10 == 0) {
                    VFX.createVFX(VFX.SMALL_BLAST, explosionBone.getWorldX() + 50, explosionBone.getWorldY() + 50, 1, tank);
                }
                animationSpeed = animationSpeed + .03f;
                tank.animation.skeleton.setTimeScale(animationSpeed);
            }
            // Once the timer update reports true, the counter and speed reset, the timer stops,
            // and the dash runs with the animation at triple speed.
            if (dashTimer.update()) {
                frameCounter = 0;
                animationSpeed = 1;
                dashTimer.stop();
                dash();
                tank.animation.skeleton.setTimeScale(3);
            }
        }
        // With view x 0 and width 1000, a tank facing -1 below x 300, or facing 1 above x 700,
        // switches to a backward move at normal animation speed.
        if (tank.facingDirection == -1 && tank.position.x < CameraController.getViewX() + CameraController.getViewWidth() * .30f) {
            moveBackward();
            tank.animation.skeleton.setTimeScale(1);
        } else if (tank.facingDirection == 1 && tank.position.x > CameraController.getViewX() + CameraController.getViewWidth() * .70f) {
            moveBackward();
            tank.animation.skeleton.setTimeScale(1);
        }
        // turnPending limits this hand-off to after a backward move; with the same view, facing 1
        // below x 250 or facing -1 above x 750 requests state 1 once.
        if (turnPending && tank.facingDirection == 1 && tank.position.x < CameraController.getViewX() + CameraController.getViewWidth() * .25f) {
            turnPending = false;
            tank.requestState(1);
        } else if (turnPending && tank.facingDirection == -1 && tank.position.x > CameraController.getViewX() + CameraController.getViewWidth() * .75f) {
            turnPending = false;
            tank.requestState(1);
        }
        if (!dashTimer.isRunning()) {
            EnemyUtils.turnAroundAtWall(tank);
        }
    }

    public final void moveBackward() {
        tank.animation.play(Constants.MOTHER_TANK.MOVE_BACKWARD, false, -1);
        tank.velocity.x = -tank.movementSpeed;
        turnPending = true;
    }

    /**
     * Dash speed is 15 times movementSpeed, ten times the 1.5 times used when the state is
     * entered.
     */
    public final void dash() {
        tank.animation.play(Constants.MOTHER_TANK.MOVE_FORWARD, false, -1);
        tank.velocity.x = 15 * tank.movementSpeed;
    }
}
