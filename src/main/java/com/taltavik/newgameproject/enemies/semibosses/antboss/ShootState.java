/*
 * Plays the ant boss's shooting sequence: SHOOT_START, then SHOOT with a count of 2, then
 * SHOOT_END, after which state 2 is requested. Animation events with id 10 spawn enemy bullets
 * from alternating muzzle bones. Each bullet is made by filling the ant's shared BulletData and
 * passing it to EnemyCustomBullet.spawn.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;

class ShootState extends AntBossStates {
    public int barrelSide = -1;
    public boolean inStateChange = false;

    public ShootState(int stateID, EnemySemiBossAnt enemySemiBossAnt) {
        super(stateID,enemySemiBossAnt);

        // Replaces the ant's restTimer; StandState's constructor does the same, so the ant keeps
        // whichever Timer was built last.
        ant.restTimer = new Timer(1.5f);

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
        if(animID == Constants.ANT_BOSS.SHOOT_START){
            ant.animation.play(Constants.ANT_BOSS.SHOOT, false, 2);
        }
        else if(animID == Constants.ANT_BOSS.SHOOT){
            ant.animation.play(Constants.ANT_BOSS.SHOOT_END, false,  1);
        }
        else if(animID == Constants.ANT_BOSS.SHOOT_END){
            ant.requestState(2);
        }
    }

    @Override
    public void onAnimationEvent(int id, float time, String eventName) {
        // alternate between the two barrels
        barrelSide*=-1;
        // barrelSide flips on every event, not only on id 10. With only id-10 events, the first
        // shot uses muzzleBone and the next uses muzzle2Bone; any other event in between shifts
        // the alternation.
        if (id == 10) {
            if (barrelSide == -1) {
                fireBullet(ant.muzzle2Bone);
            } else {
                fireBullet(ant.muzzleBone);
            }
        }
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.SHOOT_START, false, 1);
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

    public final void fireBullet(Bone bone) {
        // A movingDirection of -1 gives angle 180 and the vector (cos, -sin) = (-1, 0); any other
        // value gives 0 and (1, 0). The rotation passed is angle - 180, so 0 or -180.
        float angle = ant.movingDirection == -1 ? 180f : 0;
        float angleCos = Utility.cosDeg(angle);
        float angleSine = -Utility.sinDeg(angle);
        BulletData bulletData = ant.bulletData;
        // The spawn x is 50 units from the bone along facingDirection, and the draw order is one
        // above the ant's.
        bulletData.set(bone.getWorldX() + (ant.facingDirection * 50), bone.getWorldY(), angleCos, angleSine, 2.0f, 2.0f, angle - 180f, ant.machineGunDamage, false, ant.drawOrder + 1);
        bulletData.owner = ant;
        bulletData.bulletState = Constants.BulletState.ANT_BOSS_BULLET;
        bulletData.isPlayerBullet = false;

        // The damage stays machineGunDamage; hp and speed are the colour bomb values, as the boss's
        // own machine-gun shot in fireEnergyBall has them.
        bulletData.hp             = ant.colorBombHp;
        bulletData.speed          = ant.colorBombSpeed;
        bulletData.impactVFX = AdditiveVFX.ANT_TANK_IMPACT_6;

        EnemyCustomBullet.spawn(bulletData);
    }

}
