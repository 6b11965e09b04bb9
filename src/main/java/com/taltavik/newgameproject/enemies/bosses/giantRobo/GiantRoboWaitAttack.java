/*
 * Attack state 1002 for the Giant Robo: it loops the chaser-attack animation and fires one homing
 * chaser bullet for every animation event raised while that animation is current. enter sets the
 * attack count to 1, and each finished loop raises it until it equals
 * robo.waitingChaserAttackLoop, when the wait state 993 is requested. A single BulletData object
 * serves every shot and is rewritten in fireChaserBullet just before each spawn.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.platform.PlatformService;

/**
 * State in which Giant Robo shoots Chaser Bullets repeatedly
 */
public class GiantRoboWaitAttack extends EnemyGiantRoboStates {

    public int attackCount;
    public boolean deallocating = false;
    /**
     * One mutable template shared by all shots. deallocateState releases it and sets it to null,
     * so fireChaserBullet must not run after that.
     */
    public BulletData chaserBulletData;

    public GiantRoboWaitAttack(EnemyBossGiantRobo enemy) {
        super(1002, enemy);
        chaserBulletData = new BulletData();
        chaserBulletData.owner = robo;
    }

    @Override
    public void deallocateState() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        BulletData bulletData = this.chaserBulletData;
        if (bulletData != null) {
            bulletData.deallocate();
        }
        this.chaserBulletData = null;
        super.deallocateState();
        deallocating = false;
    }

    @Override
    public void onAnimationComplete(int animFinished) {
        if (animFinished == Constants.GIANT_ROBO.CHASER_ATTACK) {
            // This is an equality test against a count that starts at 1: with
            // waitingChaserAttackLoop at 3 the animation plays three times and then state 993 is
            // requested.
            if (attackCount == robo.waitingChaserAttackLoop) {
                robo.requestState(993);
            } else {
                attackCount++;
                robo.animation.play(Constants.GIANT_ROBO.CHASER_ATTACK, true, 1);
            }
        }
    }

    @Override
    public void onAnimationEvent(int eventIndex, float time, String eventName) {
        // Every event index fires a shot, so the number of bullets per loop equals the number of
        // events the animation emits.
        if(robo.animation.animationId == Constants.GIANT_ROBO.CHASER_ATTACK){
            fireChaserBullet();
        }
    }

    @Override
    public void enter() {
        attackCount = 1;
        robo.animation.play(Constants.GIANT_ROBO.CHASER_ATTACK, true, 1);
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject other) {

    }

    @Override
    public void update() {

    }

    //Bullet Firing
    public void fireChaserBullet() {
        float sx = robo.energyStoreBone.getWorldX();
        float sy = robo.energyStoreBone.getWorldY();
        // The angle is the negated world rotation of aim bone 4, normalized. The direction is
        // (cos, -sin), so an angle of 0 gives (1, 0) and 90 gives (0, -1). The sprite rotation
        // passed to set is angle - 180.
        float angle = Utility.normalizeAngle(-robo.aimBone4.getWorldRotationX());
        float dl = Utility.cosDeg(angle);
        float dm = -Utility.sinDeg(angle);

        chaserBulletData.damage = robo.chaserAttackBulletDmg;
        // Each bullet gets its own random homing delay between 0.5 and 1 and its own maximum
        // distance between 100 and 500, so successive chasers spread out.
        chaserBulletData.homingDelay = PlatformService.randomFloatRange(0.5f,1f);
        chaserBulletData.turnSpeed = 15;
        chaserBulletData.maxDistance = PlatformService.randomFloatRange(100f,500f);
        chaserBulletData.speed = robo.chaserAttackBulletSpeed;
        chaserBulletData.bulletState = Constants.BulletState.DEFAULT;
        chaserBulletData.owner = robo;
        chaserBulletData.set(sx, sy, dl, dm, 1f, 1f, angle - 180, chaserBulletData.damage, false, robo.drawOrder + 1);
        ChaserBullet.spawn(chaserBulletData);
    }
}
