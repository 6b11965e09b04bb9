package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

/**
 * Walking attack: faces the player, advances while firing, stops near the middle of the view, and
 * returns to state 1.
 */
class WalkAttackState extends AntBossStates{
    public final float walkDeceleration = 0.3f;
    public final float edgeFraction = 0.7f;

    public boolean reachedEdge;
    public boolean inStateChange = false;


    public WalkAttackState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
    }

    @Override
    public void deallocate() {
        // guard against re-entry through the base class
        if(inStateChange) return;
        inStateChange = true;
        super.deallocate();
        inStateChange = false;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == Constants.ANT_BOSS.ATTACK_START) enemySemiBossAnt.animation.play(Constants.ANT_BOSS.WALK_ATTACK, false,-1);
        if(animID == Constants.ANT_BOSS.ATTACK_END) enemySemiBossAnt.requestState(1);
        if(animID == Constants.ANT_BOSS.WALK_ATTACK_STOP) playStopAnimation();

        }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        if(id != 10) return;
        enemySemiBossAnt.fireEnergyBall(enemySemiBossAnt.muzzleBone, enemySemiBossAnt.explosionBone2);
        enemySemiBossAnt.fireEnergyBall(enemySemiBossAnt.muzzle2Bone, enemySemiBossAnt.bone82);
    }

    @Override
    public void onEnter() {
        enemySemiBossAnt.animation.play(Constants.ANT_BOSS.ATTACK_START, false, 1);
        // Speed is set before faceTowardPlayer, so it starts as three times movementSpeed.
        enemySemiBossAnt.velocity.x = enemySemiBossAnt.movementSpeed * 3f;
        enemySemiBossAnt.faceTowardPlayer();
        reachedEdge = false;

    }

    @Override
    public void onExit() {
    }

    @Override
    public void onCollision(GameObject gameObject) {

    }

    @Override
    public void update() {
        // The stop zone is the middle 40% of the view, e.g. view centre 500 and width 1000 stops a
        // right-facing boss at x >= 300.
        if (enemySemiBossAnt.position.x >= CameraController.getViewCenterX() - CameraController.getViewWidth() * 0.2f && enemySemiBossAnt.facingDirection == 1) {
            reachedEdge = true;
        } else if (enemySemiBossAnt.position.x <= CameraController.getViewCenterX() + CameraController.getViewWidth() * 0.2f && enemySemiBossAnt.facingDirection == -1) {
            reachedEdge = true;
        }
        // The stop clip is only started from WALK_ATTACK, so it is not restarted once it is
        // running.
        if(reachedEdge && enemySemiBossAnt.animation.frameIndex == Constants.ANT_BOSS.WALK_ATTACK) enemySemiBossAnt.animation.play(Constants.ANT_BOSS.WALK_ATTACK_STOP, false, 1);

        if(enemySemiBossAnt.animation.frameIndex == Constants.ANT_BOSS.ATTACK_END)
            enemySemiBossAnt.velocity.x = Utility.lerp(enemySemiBossAnt.velocity.x, 0, 0.035f);

        // The boss holds still during the wind-up, and moves in every other clip.
        if(enemySemiBossAnt.animation.frameIndex != Constants.ANT_BOSS.ATTACK_START) EnemyUtils.moveHorizontally(enemySemiBossAnt);

    }

    private void playStopAnimation() {
        enemySemiBossAnt.animation.play(Constants.ANT_BOSS.ATTACK_END, false, 1);
    }
}
