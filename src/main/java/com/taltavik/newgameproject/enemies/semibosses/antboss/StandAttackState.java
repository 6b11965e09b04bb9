package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

/**
 * Stationary attack: wind up, fire energy balls from both muzzles, recover, then go to state 2.
 */
class StandAttackState extends AntBossStates{

    public StandAttackState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == Constants.ANT_BOSS.ATTACK_START) enemySemiBossAnt.animation.play(Constants.ANT_BOSS.STAND_ATTACK, false,1);
        if(animID == Constants.ANT_BOSS.STAND_ATTACK) enemySemiBossAnt.animation.play(Constants.ANT_BOSS.ATTACK_END, false,1);
        if(animID == Constants.ANT_BOSS.ATTACK_END) enemySemiBossAnt.requestState(2);
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        // Event id 10 marks the firing frame; each muzzle pairs with its own second bone.
        if(id == 10){
            enemySemiBossAnt.fireEnergyBall(enemySemiBossAnt.muzzleBone, enemySemiBossAnt.explosionBone2);
            enemySemiBossAnt.fireEnergyBall(enemySemiBossAnt.muzzle2Bone, enemySemiBossAnt.bone82);
        }
    }

    @Override
    public void onEnter() {
        enemySemiBossAnt.animation.play(Constants.ANT_BOSS.ATTACK_START, false, 1);
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onCollision(GameObject gameObject) {

    }

    @Override
    public void update() {
    }
}
