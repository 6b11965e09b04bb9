/*
 * Moves the ant boss to a rest point near one side of the camera view, then stops and requests
 * state 2. Each update rebuilds the edge limits from the camera, picks restX from facingDirection,
 * and either approaches it or halts. approachRestPoint jumps when farther than maxRestDistance and
 * walks otherwise. The jump impulse, landing animation and halt arrive through animation events
 * and completions, so velocity and animation state are shared between update and the callbacks.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

class MoveToRestState extends AntBossStates {

    /**
     * Horizontal gap above which approachRestPoint jumps instead of walking; a gap of exactly 800
     * still walks, because the test is strictly greater.
     */
    public final int maxRestDistance = 800;
    public float restX;
    public float leftLimitX;
    public float rightLimitX;
    /**
     * True only while super.deallocateState runs, so a nested call returns at once; it is cleared
     * afterwards so later deallocations go through.
     */
    public boolean inStateChange = false;
    public final float walkSpeed = 6;
    public final int jumpSpeed = 12;
    public MoveToRestState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
    }

    @Override
    public void deallocateState() {
        // guard against re-entry through the base class
        if(inStateChange) return;
        inStateChange = true;
        super.deallocateState();
        inStateChange = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if (animID == Constants.ANT_BOSS.LAND_BACK || animID == Constants.ANT_BOSS.LAND_FORWARD) ant.animation.play(Constants.ANT_BOSS.STAND, false, -1);

        if(animID == Constants.ANT_BOSS.JUMP_BACK_START){
            ant.animation.play(Constants.ANT_BOSS.JUMP_BACK, false,1);
        }
    }


    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        // Branches on the animation that is playing, not on the event id, so any event fired
        // during these four animations applies the matching impulse or halt.
        int i = ant.animation.animationId;
        if(i == Constants.ANT_BOSS.JUMP_BACK_START){
            jumpLeft();
        }
        else if(i == Constants.ANT_BOSS.JUMP_FORWARD){
            jumpRight();
        }
        else if(i == Constants.ANT_BOSS.LAND_BACK){
            haltAfterLeftJump();
        }
        else if(i == Constants.ANT_BOSS.LAND_FORWARD){
            haltAfterRightJump();
        }
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.STAND, false, -1);
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        // Limits sit at 10% and 90% of the view width; with viewX 0 and width 1920 they are 192
        // and 1728, so the rest point follows the camera.
        rightLimitX = CameraController.getViewX() + CameraController.getViewWidth() * 0.9f;
        leftLimitX  = CameraController.getViewX() + CameraController.getViewWidth() * 0.1f;

        restX = ant.facingDirection == 1 ? leftLimitX : rightLimitX;

        // Approach the rest point
        if (!isAtRestPoint()) {
            approachRestPoint();
        } else {
            stopHorizontal();
            // velocity.x is zeroed before state 2 is requested; moveHorizontally below still runs
            // this frame.
            ant.requestState(2);
        }

        EnemyUtils.moveHorizontally(ant);
        updateLandingAnimation(ant.animation.animationId);
    }

    // Helpers
    public final boolean isAtRestPoint() {
        // The tolerance is under 10 units either side: with restX 192, x 200 counts as arrived and
        // x 202 does not.
        return Math.abs(ant.position.x - restX) < 10;
    }
    public final boolean isRunAnimation(int myAnimation) {
        return  myAnimation == Constants.ANT_BOSS.JUMP_BACK_START ||
                myAnimation == Constants.ANT_BOSS.JUMP_BACK ||
                myAnimation == Constants.ANT_BOSS.LAND_BACK ||
                myAnimation == Constants.ANT_BOSS.WALK_BACKWARD;
    }

    public final boolean isAttackAnimation(int myAnimation) {
        return  myAnimation == Constants.ANT_BOSS.JUMP_FORWARD ||
                myAnimation == Constants.ANT_BOSS.LAND_FORWARD ||
                myAnimation == Constants.ANT_BOSS.WALK_FORWARD;
    }

    public final boolean isStandAnimation(int standAnimation){
        return standAnimation == Constants.ANT_BOSS.JUMP_BACK_START   ||
                standAnimation == Constants.ANT_BOSS.JUMP_BACK ||
                standAnimation == Constants.ANT_BOSS.JUMP_FORWARD;
    }
    private void stopHorizontal() {
        ant.velocity.x = 0;
    }

    /**
     * isOnGround is cleared so that updateLandingAnimation can switch to a landing animation
     * during the fall.
     */
    public final void jumpLeft() {
        ant.isOnGround = false;
        ant.velocity.x = -jumpSpeed;
        ant.velocity.y = -ant.maxVelocityY;
    }
    public final void jumpRight() {
        ant.isOnGround = false;
        ant.velocity.x = +jumpSpeed;
        ant.velocity.y = -ant.maxVelocityY;
    }

    public final void haltAfterLeftJump() {
        stopHorizontal();
    }
    public final void haltAfterRightJump() {
        stopHorizontal();
    }
    public final void updateLandingAnimation(int standAnimation) {
        // Fires once velocity.y has gone from -maxVelocityY to within 1 of +maxVelocityY;
        // JUMP_BACK_START passes the test but matches neither branch, so the landing waits for
        // JUMP_BACK.
        if (!ant.isOnGround && isStandAnimation(standAnimation) && ant.velocity.y >= (ant.maxVelocityY - 1)) {
            if (standAnimation == Constants.ANT_BOSS.JUMP_BACK){
                ant.animation.play(Constants.ANT_BOSS.LAND_BACK, false, 1);
            } else if (standAnimation == Constants.ANT_BOSS.JUMP_FORWARD) {
                ant.animation.play(Constants.ANT_BOSS.LAND_FORWARD, false, 1);
            }
        }
    }
    public final void approachRestPoint() {
            // While a jump, landing or walk animation plays, the earlier choice is kept; a walk is
            // then ended only by the isAtRestPoint check in update.
            if(isRunAnimation(ant.animation.animationId) || isAttackAnimation(ant.animation.animationId)){
                return;
            }

            float dist = Math.abs(ant.position.x - restX);
            if (dist > maxRestDistance) {
                // too far → jump
                stopHorizontal();
                // JUMP_FORWARD plays when restX lies in the facing direction, otherwise
                // JUMP_BACK_START. For example, facing 1 with restX 192 and x 1500, the gap is
                // 1308 and x is past restX, so the boss jumps back.
                if ((ant.facingDirection == -1 && ant.position.x > restX) ||
                        (ant.facingDirection == 1 && ant.position.x < restX)) {
                    ant.animation.play(Constants.ANT_BOSS.JUMP_FORWARD, false, 1);
                } else {
                    ant.animation.play(Constants.ANT_BOSS.JUMP_BACK_START, false, 1);
                }
            } else {
                // close → walk
                walkToRestPoint();
            }

    }
    public final void walkToRestPoint() {
        // velocity.x is -walkSpeed when restX lies behind the ant relative to its facing, and
        // +walkSpeed when it lies ahead.
        if ((ant.facingDirection == -1 && ant.position.x < restX) ||
                (ant.facingDirection == 1 && ant.position.x > restX)) {
            ant.animation.play(Constants.ANT_BOSS.WALK_BACKWARD, false, -1);
            ant.velocity.x = -walkSpeed;
        } else {
            ant.animation.play(Constants.ANT_BOSS.WALK_BACKWARD, false, -1);
            ant.velocity.x = walkSpeed;
        }
    }

}
