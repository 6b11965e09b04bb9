/*
 * Runs the stationary energy-ball attack. ATTACK_START, STAND_ATTACK and ATTACK_END chain through
 * completion callbacks, and then state 2 is requested.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

class StandAttackState extends AntBossStates{

    public StandAttackState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == Constants.ANT_BOSS.ATTACK_START) ant.animation.play(Constants.ANT_BOSS.STAND_ATTACK, false,1);
        if(animID == Constants.ANT_BOSS.STAND_ATTACK) ant.animation.play(Constants.ANT_BOSS.ATTACK_END, false,1);
        if(animID == Constants.ANT_BOSS.ATTACK_END) ant.requestState(2);
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        // Each event with id 10 fires a pair of energy balls, one from each muzzle bone, each with
        // its own second bone; other event ids do nothing.
        if(id == 10){
            ant.fireEnergyBall(ant.muzzleBone, ant.explosionBone2);
            ant.fireEnergyBall(ant.muzzle2Bone, ant.bone82);
        }
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.ATTACK_START, false, 1);
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject gameObject) {

    }

    @Override
    public void update() {
    }
}
