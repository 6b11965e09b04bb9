package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

/**
 * Charge attack: wind up, run until near a view edge, then slow down and return to state 1.
 */
class RunAttackState extends AntBossStates {
    public final int runSpeed = 14;
    public final float runDeceleration = 0.6f;
    public RunAttackState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == Constants.ANT_BOSS.ATTACK_START) enemySemiBossAnt.animation.play(Constants.ANT_BOSS.RUN, false, -1);
        if(animID == Constants.ANT_BOSS.ATTACK_END) enemySemiBossAnt.requestState(1);
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
    }

    @Override
    public void onEnter() {
        enemySemiBossAnt.animation.play(Constants.ANT_BOSS.ATTACK_START, false, 1);
        // Starts at a fixed 14 to the right whatever the facing direction, and movement is applied
        // only during RUN and ATTACK_END.
        enemySemiBossAnt.velocity.x = 14;
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onCollision(GameObject gameObject) {

    }

    @Override
    public void update() {
        // The left stop point is offset by 0.8 of a skeleton dimension from the view's left edge,
        // while the right one is half the view width.
        if(enemySemiBossAnt.facingDirection == -1 && enemySemiBossAnt.position.x < CameraController.getViewX() + enemySemiBossAnt.animation.skeleton.skeleton.h().s()*0.8){
            playStopAnimation();
        }
        else if(enemySemiBossAnt.facingDirection == 1 && enemySemiBossAnt.position.x > CameraController.getViewX() + CameraController.getViewWidth()*0.5f){
            playStopAnimation();
        }

        if(enemySemiBossAnt.animation.frameIndex == Constants.ANT_BOSS.ATTACK_END)
            enemySemiBossAnt.velocity.x = Utility.lerp(enemySemiBossAnt.velocity.x, 0, 0.02f);

        if(enemySemiBossAnt.animation.frameIndex  == Constants.ANT_BOSS.RUN || enemySemiBossAnt.animation.frameIndex  == Constants.ANT_BOSS.ATTACK_END )  EnemyUtils.moveHorizontally(enemySemiBossAnt);


    }
    public final void playStopAnimation() {
        enemySemiBossAnt.animation.play(Constants.ANT_BOSS.ATTACK_END, false, 1);
    }

}
