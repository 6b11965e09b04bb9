/*
 * Walk state 994. The animation events with index 1 and 2 switch walkSpeedScale between 1 and 0,
 * so update moves the robo only during the stepping part of each walk loop. When WALK_END
 * finishes, a robo of type 3 goes to state 996. Any other robo starts the fight at once if it has
 * no first cinematic node, or plays idle while the cinematic started at the end of the walk runs.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;

/**
 * Plays the Giant Robo walk animation until it has passed its walk target,
 * then plays the walk end animation.
 * The facing direction follows the sign of the horizontal velocity.
 */
public class GiantRoboWalk extends EnemyGiantRoboStates {

    /**
     * Multiplier applied to velocity.x in update. It keeps its last value between events and is 0
     * in a newly built state until event 1 arrives.
     */
    public float walkSpeedScale;
    public boolean deallocating = false;

    public GiantRoboWalk(EnemyBossGiantRobo enemy) {
        super(994, enemy);
    }

    @Override
    public void deallocateState() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        super.deallocateState();
        deallocating = false;
    }

    @Override
    public void onAnimationComplete(int animFinished) {
        if (robo.animation.animationId == Constants.GIANT_ROBO.WALK) {
            if (!isBeyondWalkLimit()) {
                robo.animation.play(Constants.GIANT_ROBO.WALK, true, 1);
            } else {
                robo.animation.play(Constants.GIANT_ROBO.WALK_END, false, 1);
                // Velocity is zeroed here, so update stops moving the robo and facingDirection
                // keeps its last non-zero sign.
                robo.velocity.x = 0;

                if(robo.cinematicNode1 != null){
                    robo.cinematicNode1.start();
                }
            }
        } else if (robo.animation.animationId == Constants.GIANT_ROBO.WALK_END) {
            if(robo.type == 3){
                robo.requestState(996);
                return;
            }

            if(robo.cinematicNode1 == null) {
                robo.onFightStart();
            } else{
                robo.animation.play(Constants.GIANT_ROBO.IDLE, false, -1);
            }
        }
    }

    @Override
    public void onAnimationEvent(int eventIndex, float time, String eventName) {
        if(eventIndex == 1) { //start moving
            walkSpeedScale = 1;
        } else if(eventIndex == 2){ //stop moving
            walkSpeedScale = 0;
        }
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.WALK, false, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    //Action
    @Override
    public void update() {
        // A zero velocity leaves the previous facing unchanged.
        if (Utility.sign(robo.velocity.x) != 0) {
            robo.facingDirection = Utility.sign(robo.velocity.x);
        }

        robo.position.x += robo.velocity.x * walkSpeedScale;
    }

    public boolean isBeyondWalkLimit(){
        // Multiplying both sides by facingDirection flips the test when facing left. Facing 1 at x
        // 120 with a target of 100 gives 120 > 100, which is true. Facing -1 at x 80 gives -80 >
        // -100, also true, because the robo has passed the target moving left. Standing exactly on
        // the target does not count as beyond it.
        if(robo.facingDirection * robo.position.x > robo.walkTargetX * robo.facingDirection){
            return true;
        }
        return false;
    }
}
