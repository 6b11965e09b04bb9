/*
 * Runs the boss's colour-bomb attack. enter plays the start animation, and when it completes the
 * bomb animation is chained. Each animation event fires one bomb at the player from the
 * energy-ball bone, and completion of any other animation id returns the boss to state 2. update
 * keeps the latest muzzle effect pinned to that bone and mirrors the skeleton by facing direction.
 * Every shot is described through the ant's shared bulletData before it is spawned.
 */
package com.taltavik.newgameproject.enemies.semibosses.antboss;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;

class ColorBombAttackState extends AntBossStates{

    /**
     * Separate re-entry guard for this subclass, needed because super.deallocateState sets and
     * clears the base class's own releasing flag.
     */
    public boolean releasingBombState=false;
    public AdditiveVFX muzzleEffect;

    public ColorBombAttackState(int stateId, EnemySemiBossAnt ant) {
        super(stateId, ant);
        // The ant builds its states after loadStats, so this fixed 1.5-second timer replaces the
        // restTimer built from attributes or config.
        ant.restTimer=new Timer(1.5f);
    }
    @Override
    public void deallocateState() {
        if (releasingBombState) return;
        releasingBombState = true;
        if(muzzleEffect != null) muzzleEffect._deallocateClass();
        muzzleEffect = null;
        super.deallocateState();
        releasingBombState = false;
    }

    @Override
    public void onAnimationComplete(int id) {
        if (id== Constants.ANT_BOSS.BOMB_ATTACK_START){
            ant.animation.play(Constants.ANT_BOSS.BOMB_ATTACK,false,3);
        }else{
            // back to the stand state
            ant.requestState(2);
        }
    }

    @Override
    public void onAnimationEvent(int animID, float trackTime, String name) {
        // Every event fires, whatever its name or animation id, so each event key in the bomb
        // animation produces one bomb.
        shootAtPlayer(ant.energyBallShootBone);
    }

    @Override
    public void enter() {
        ant.animation.play(Constants.ANT_BOSS.BOMB_ATTACK_START,false,1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }
    @Override
    public void update() {
        if(muzzleEffect != null){
            muzzleEffect.position.x = ant.energyBallShootBone.getWorldX();
            muzzleEffect.position.y = ant.energyBallShootBone.getWorldY();
        }

        ant.animation.skeleton.skeleton.setFlipX(ant.facingDirection == 1);


    }

    /**
     * The aim angle comes from Utility.negatedAngle and is used in degrees. The velocity is (cos,
     * -sin) of it, so an angle of 0 gives (1, 0) and an angle of 90 gives (0, -1). The same angle
     * is also passed as the bullet's rotation.
     */
    public final void shootAtPlayer(Bone originBone){
        float bx = originBone.getWorldX();
        float by = originBone.getWorldY();
        double radius2 = Utility.negatedAngle(bx, by, ViewGameplay.player.position.x, ViewGameplay.player.position.y);
        float angle= (float) radius2;
        float angleVelocityX = Utility.cosDeg(angle);
        float angleVelocityY = -Utility.sinDeg(angle);
        ant.bulletData.set(originBone.getWorldX(), originBone.getWorldY(), angleVelocityX, angleVelocityY, 1, 1, angle, ant.colorBombDamage, false,ant.drawOrder+1);
        ant.bulletData.owner= ant;
        ant.bulletData.bulletState= AdditiveVFX.ANT_TANK_ENERGY_BALL_1;
        ant.bulletData.isBomb=true;
        ant.bulletData.hp=ant.colorBombBulletHp;
        ant.bulletData.speed=ant.colorBombBulletSpeed;
        ant.bulletData.impactVFX= AdditiveVFX.ANT_TANK_IMPACT_22;
        EnemyCustomBullet.spawn( ant.bulletData);
        // Each shot overwrites the stored muzzle effect, so update only moves the most recent one.
        muzzleEffect= AdditiveVFX.createAdditiveVFX(AdditiveVFX.ANT_TANK_MUZZLE_5,originBone.getWorldX(), originBone.getWorldY(),1, ant);


    }


}
