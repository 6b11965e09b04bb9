/*
 * Runs the ant boss's charge attack. A start animation plays, then a looping run, then a stop
 * animation once the boss crosses a camera-relative edge; when the stop animation completes, state
 * 1 is requested. The animation that is playing decides each frame whether the boss moves and
 * whether its speed eases toward zero.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

class RunAttackState extends AntBossStates {
    public final int runSpeed = 14;
    public final float runDeceleration = 0.6f;
    public RunAttackState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == Constants.ANT_BOSS.ATTACK_START) ant.animation.play(Constants.ANT_BOSS.RUN, false, -1);
        if(animID == Constants.ANT_BOSS.ATTACK_END) ant.requestState(1);
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.ATTACK_START, false, 1);
        ant.velocity.x = 14;
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        // Facing -1, the boss stops near the left of the view, at 0.8 of the skeleton's width past
        // viewX; facing 1, it stops past the middle of the view. The check repeats every frame
        // while the condition holds.
        if(ant.facingDirection == -1 && ant.position.x < CameraController.getViewX() + ant.animation.skeleton.skeleton.getData().getWidth()*0.8){
            playStopAnimation();
        }
        else if(ant.facingDirection == 1 && ant.position.x > CameraController.getViewX() + CameraController.getViewWidth()*0.5f){
            playStopAnimation();
        }

        if(ant.animation.animationId == Constants.ANT_BOSS.ATTACK_END)
            ant.velocity.x = Utility.lerp(ant.velocity.x, 0, 0.02f);

        // There is no movement during ATTACK_START, so the charge begins only when RUN starts.
        if(ant.animation.animationId  == Constants.ANT_BOSS.RUN || ant.animation.animationId  == Constants.ANT_BOSS.ATTACK_END )  EnemyUtils.moveHorizontally(ant);


    }
    public final void playStopAnimation() {
        ant.animation.play(Constants.ANT_BOSS.ATTACK_END, false, 1);
    }

}
