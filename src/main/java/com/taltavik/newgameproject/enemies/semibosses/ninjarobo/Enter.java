/*
 * Drives the ninja robo's arrival: a ballistic jump to a landing spot, then either an intro
 * cinematic or a request for state 1. enter() launches the jump and update() moves the robo each
 * frame, testing for ground only against the target poly. onAnimationComplete() chains JUMP_START,
 * JUMP_LOOP, LAND and LAND_END, and exit() restores the vertical speed cap that enter() lowered.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class Enter extends NinjaStates {

    public CollisionPoly targetPoly;

    public Enter(int id, EnemySemiBossNinjaRobo robo) {
        super(id, robo);
    }
    /**
     * Re-entry guard: deallocateState returns at once if it is called again while already running,
     * so a cycle of dispose calls through the robo ends.
     */
    public boolean disposing13 = false;

    @Override
    public void deallocateState() {
        if (disposing13) return;
        disposing13 = true;
        if (targetPoly != null) targetPoly.dispose();
        targetPoly = null;
        super.deallocateState();
        disposing13 = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.NINJA_BOSS.JUMP_START) {
            robo.animation.play(Constants.NINJA_BOSS.JUMP_LOOP, false, -1);
        } else if (animID == Constants.NINJA_BOSS.LAND_END) {
            if (robo.isMoving) {
                robo.introCinematic.start();
                robo.animation.play(Constants.NINJA_BOSS.IDLE, false, -1);
            } else robo.requestState(1);
        } else if (animID == Constants.NINJA_BOSS.LAND) {
            robo.animation.play(Constants.NINJA_BOSS.LAND_END, false, 1);
        }
    }

    @Override
    public void onAnimationEvent(int animationID, float frameNo, String events) {

    }

    @Override
    public void enter() {
        robo.animation.play(Constants.NINJA_BOSS.JUMP_START, false, 1);
        robo.isOnGround = false;
        targetPoly = ViewGameplay.player.getGroundPoly();
        if (targetPoly == null) targetPoly = robo.groundPoly;
        float targetY = ViewGameplay.player.position.y;
        // A walkTargetX of 0 counts as unset and is replaced by the view's center x; the jump aims
        // at that x and at the player's current y.
        robo.walkTargetX = robo.walkTargetX == 0 ? CameraController.getViewCenterX() : robo.walkTargetX;
        robo.velocity = BulletUtils.calculateProjectileVelocity(robo.walkTargetX, targetY, robo.position.x, robo.position.y, 30, robo.gravity);
        // The cap of 50 holds only while this state is active.
        robo.maxVelocityY = 50;
    }

    @Override
    public void exit() {
        robo.maxVelocityY = robo.defaultMaxVelocityY;
    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {
        robo.position.x += robo.velocity.x;
        EnemyUtils.applyGravity(robo);
        // Ground is checked only while descending, against targetPoly's collision id, with the
        // feet offset measured from the collision bounds.
        if (robo.velocity.y > 0) {
            EnemyUtils.updateGroundCollisionByType(robo, targetPoly.collisionId, robo.collision.getMaxY() - robo.position.y);
            if (!robo.isOnGround) robo.animation.play(Constants.NINJA_BOSS.FALL, false, 1);
        }
        // LAND_END and IDLE are excluded so that once LAND has finished and its follow-up plays,
        // staying grounded does not restart LAND every frame.
        if (robo.isOnGround && robo.animation.animationId != Constants.NINJA_BOSS.LAND_END && robo.animation.animationId != Constants.NINJA_BOSS.IDLE) {
            robo.animation.play(Constants.NINJA_BOSS.LAND, false, 1);
            robo.velocity.x = 0;
        }
        robo.animation.advance();
        robo.collision.updateBounds();
    }
}
