package com.taltavik.newgameproject.enemies.humanCommon.states.commonLand;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyFlyingBot;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.PlatformService;

public class StateFlyBot2Patrol extends EnemyState {
    /**
     * Assigned in enter rather than in the constructor, so it stays null until the state is first
     * entered; deallocateState checks for that null.
     */
    public EnemyFlyingBot flyingBot;
    public boolean exiting = false;

    public StateFlyBot2Patrol(Enemy enemy) {
        super(30, enemy);
    }

    @Override
    public void deallocateState() {
        if(exiting)
            return;
        exiting = true;

        if(flyingBot != null) {
            flyingBot._deallocateClass();
        }
        flyingBot = null;

        super.deallocateState();

        exiting = false;
    }

    @Override
    public void onAnimationComplete(int AnimID) {

    }

    @Override
    public void onCollide(GameObject otherObject) {

    }

    @Override
    public void enter() {
        flyingBot = (EnemyFlyingBot) enemy;
        flyingBot.animation.play(flyingBot.landAnim2, false, -1);
        flyingBot.velocity.x = flyingBot.movementSpeed;
        flyingBot.faceTowardPlayer();
    }

    @Override
    public void onAnimationEvent(int EventID, float timeSinceStart, String params) {

    }

    @Override
    public void update() {
        if(!flyingBot.isShooting) {
            EnemyUtils.moveHorizontally(flyingBot);
            if(flyingBot.changeDirectionTimer.update()) {
                flyingBot.movingDirection = -flyingBot.movingDirection;
            }
            // The view-edge checks run after the timed flip, so at the edges they override it: a
            // bot left of getViewX always heads +1, and one right of getViewEndX always heads -1.
            if(flyingBot.position.x < CameraController.getViewX()) {
                flyingBot.movingDirection = 1;
            } else if(flyingBot.position.x > CameraController.getViewEndX()) {
                flyingBot.movingDirection = -1;
            }
            if(flyingBot.shootSpeedTimer.update()) {
                flyingBot.faceTowardPlayer();
                flyingBot.requestState(flyingBot.spawnState);
            }
        } else {
            EnemyUtils.applyGravity(flyingBot);
            flyingBot.position.x += flyingBot.velocity.x;
            flyingBot.position.y += flyingBot.velocity.y;
            // The threshold is drawn fresh on every update from randomIntRange(-10, 5), so the
            // point where the fall ends varies. For example, a draw of -10 ends it as soon as
            // velocity.y exceeds -10.
            if(flyingBot.velocity.y > PlatformService.randomIntRange(-10, 5)) {
                flyingBot.isShooting = false;
                // The new speed is movementSpeed plus a random 2 to 5; for example, movementSpeed
                // 3 with a draw of 2 gives velocity.x 5.
                flyingBot.velocity.x = flyingBot.movementSpeed + PlatformService.randomIntRange(2, 5);
                flyingBot.changeDirectionTimer.stop();
                //if enemy left onScreen for shoot speed timer duration, spawn bullet
                //add random delay for shooting bullets
                flyingBot.shootSpeedTimer = new Timer(PlatformService.randomFloatRange(5f, 8f));
                flyingBot.shootSpeedTimer.play();
                // Zeroing velocity.y ends the fall, and with isShooting cleared the next update
                // resumes horizontal patrol.
                flyingBot.velocity.y = 0;
            }
        }
        // set enemy animation according to facing direction
        flyingBot.animation.skeleton.skeleton.setFlipX(flyingBot.facingDirection == -1);
    }

    @Override
    public void exit() {

    }
}
