/*
 * Chases the player with the looping walk animation. Position changes by `velocity.x` only between
 * animation events 1 and 2, which toggle `moveScale` between 1 and 0. The robot faces the sign of
 * its velocity and is clamped to within `range` of the player. It drops to wait (993) once the
 * player is in the victory state, unless `continueWalkingOnPlayerDie` is set.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;

public class GiantRoboChase extends EnemyGiantRoboStates {

    /**
     * Starts at 0, so the robot stays in place until the first event 1 arrives.
     */
    public float moveScale ;
    public boolean deallocating6 = false;


    public GiantRoboChase(EnemyBossGiantRobo gaintRobo) {
        super(991, gaintRobo);
    }

    @Override
    public void deallocateState() {
        if(this.deallocating6){
            return;
        }
        this.deallocating6 = true;
        super.deallocateState();
        this.deallocating6 = false;
    }

    @Override
    public void onAnimationComplete(int AniId) { }

    @Override
    public void onAnimationEvent(int eventID, float loopCount, String animationName) {
        if (eventID == 1) {
            moveScale = 1;
        } else if (eventID == 2) {
            moveScale = 0;
        }
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.WALK, false, -1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {



    }

    @Override
    public void update() {
        float v = robo.velocity.x;
        // A zero velocity leaves the facing unchanged.
        if (v != 0) {
            robo.facingDirection = Utility.sign(v);
        }

        robo.position.x += (robo.velocity.x * moveScale);
        clampToPlayerRange();
        if (!robo.continueWalkingOnPlayerDie && ViewGameplay.player.isInVictoryState()) {
            robo.requestState(993);
            return;
        }
    }

    /**
     * Pulls the robot back to exactly `range` from the player. For example, with range 10, player
     * x 100 and robot x 85, the robot moves to 90; at x 120 it moves to 110.
     */
    public final void clampToPlayerRange() {
        float dis = Math.abs(robo.position.x - ViewGameplay.player.position.x);
        if (dis > robo.range) {
            if (robo.position.x < ViewGameplay.player.position.x) {
                robo.position.x = ViewGameplay.player.position.x - robo.range;
            } else if (robo.position.x > ViewGameplay.player.position.x) {
                robo.position.x = ViewGameplay.player.position.x + robo.range;
            }
        }
    }
}
