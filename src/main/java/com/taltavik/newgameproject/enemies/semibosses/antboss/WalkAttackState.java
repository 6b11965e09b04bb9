package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;

class WalkAttackState extends AntBossStates{
    public final float walkDeceleration = 0.3f;
    public final float edgeFraction = 0.7f;

    /**
     * Latched: update sets it once the line is crossed, and only enter clears it, so each entry
     * starts fresh.
     */
    public boolean reachedEdge;
    public boolean inStateChange = false;


    public WalkAttackState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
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
        if(animID == Constants.ANT_BOSS.ATTACK_START) ant.animation.play(Constants.ANT_BOSS.WALK_ATTACK, false,-1);
        if(animID == Constants.ANT_BOSS.ATTACK_END) ant.requestState(1);
        if(animID == Constants.ANT_BOSS.WALK_ATTACK_STOP) playStopAnimation();

        }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        if(id != 10) return;
        ant.fireEnergyBall(ant.muzzleBone, ant.explosionBone2);
        ant.fireEnergyBall(ant.muzzle2Bone, ant.bone82);
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.ATTACK_START, false, 1);
        ant.velocity.x = ant.movementSpeed * 3f;
        ant.faceTowardPlayer();
        reachedEdge = false;

    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
        // With a view centre of 960 and width 1920, a boss facing 1 triggers at x >= 576 and one
        // facing -1 at x <= 1344.
        if (ant.position.x >= CameraController.getViewCenterX() - CameraController.getViewWidth() * 0.2f && ant.facingDirection == 1) {
            reachedEdge = true;
        } else if (ant.position.x <= CameraController.getViewCenterX() + CameraController.getViewWidth() * 0.2f && ant.facingDirection == -1) {
            reachedEdge = true;
        }
        // Checking the animation makes WALK_ATTACK_STOP start only once, since the next frame no
        // longer plays WALK_ATTACK.
        if(reachedEdge && ant.animation.animationId == Constants.ANT_BOSS.WALK_ATTACK) ant.animation.play(Constants.ANT_BOSS.WALK_ATTACK_STOP, false, 1);

        if(ant.animation.animationId == Constants.ANT_BOSS.ATTACK_END)
            ant.velocity.x = Utility.lerp(ant.velocity.x, 0, 0.035f);

        if(ant.animation.animationId != Constants.ANT_BOSS.ATTACK_START) EnemyUtils.moveHorizontally(ant);

    }

    private void playStopAnimation() {
        ant.animation.play(Constants.ANT_BOSS.ATTACK_END, false, 1);
    }
}
