/*
 * Runs the boss's chaser attack as one state of its state machine: a start clip, a loop that fires
 * a homing bullet on each animation event, and an end clip, after which it requests state 995. One
 * BulletData held by this state is refilled and passed to ChaserBullet.spawn for every shot, and
 * deallocateState releases it.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.platform.PlatformService;

public class GiantRoboChaserAttack extends EnemyGiantRoboStates {

    public BulletData bullet;
    public boolean deallocating7 = false;

    public GiantRoboChaserAttack(EnemyBossGiantRobo robo) {
        super(997, robo);

        bullet = new BulletData();
        bullet.owner = robo;
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.CHASER_ATTACK_START, false, 1);
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex == Constants.GIANT_ROBO.CHASER_ATTACK_START) {
            // The loop plays robo.chaserAttackLoop times, so that value sets how long the barrage
            // lasts.
            robo.animation.play(Constants.GIANT_ROBO.CHASER_ATTACK_LOOP, false, robo.chaserAttackLoop);
        } else if (trackIndex == Constants.GIANT_ROBO.CHASER_ATTACK_LOOP) {
            robo.animation.play(Constants.GIANT_ROBO.CHASER_ATTACK_END, false, 1);
        } else if (trackIndex == Constants.GIANT_ROBO.CHASER_ATTACK_END) {
            robo.requestState(995);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animName) {
        // This checks the current animation rather than trackIndex. Any event raised while the
        // loop clip is playing fires a shot, and events from the start or end clips fire nothing.
        if (robo.animation.animationId == Constants.GIANT_ROBO.CHASER_ATTACK_LOOP) {
            fireChaserBullet();
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocateState() {
        // The flag makes a re-entrant call return at once while teardown and super.deallocateState
        // are running.
        if(deallocating7) return;
        deallocating7 = true;
        if(bullet != null) bullet.deallocate();
        bullet = null;

        super.deallocateState();
        deallocating7 = false;

    }

    public void fireChaserBullet() {

        float x = robo.energyStoreBone.getWorldX();
        float y = robo.energyStoreBone.getWorldY();

        float angleDeg = Utility.normalizeAngle(-robo.aimBone4.getWorldRotationX());
        float vX = Utility.cosDeg(angleDeg);
        float vY = -Utility.sinDeg(angleDeg);

        bullet.damage = robo.chaserAttackBulletDmg;

        // Each shot draws its own homing strength between 0.5 and 1.0 and its own range between
        // 100 and 500.
        bullet.homingFactor = PlatformService.randomFloatRange(0.5f, 1.0f);
        bullet.homingAngleLimit = 15f;
        bullet.maxDistance = PlatformService.randomFloatRange(100f, 500f);

        bullet.speed = robo.chaserAttackBulletSpeed;
        bullet.bulletState = Constants.BulletState.CHASER_BULLET;
        bullet.owner = robo;

        bullet.set(x, y, vX, vY, 1f, 1f, angleDeg - 180f, bullet.damage, false, robo.drawOrder + 1);

        ChaserBullet.spawn(bullet);

    }
}
