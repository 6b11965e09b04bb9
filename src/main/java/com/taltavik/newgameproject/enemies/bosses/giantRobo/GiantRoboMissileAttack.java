/*
 * Runs the boss's missile barrage: a start clip, then a run of fire and recover clips whose count
 * is drawn at random on entry, then an end clip and a request for state 995. Missiles launch from
 * animation events during the fire clip, pointed along the boss's aim bone, and head for a random
 * point near the player or for no point. One BulletData held by this state is refilled for each
 * launch.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class GiantRoboMissileAttack extends EnemyGiantRoboStates {

    public BulletData bullet;
    public int remainingShots;
    public boolean deallocating10 = false;

    public GiantRoboMissileAttack(EnemyBossGiantRobo robo) {
        super(998, robo);

        bullet = new BulletData();
        bullet.owner = robo;
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.MISSILE_ATTACK_START, false, 1);
        // Each recover completion uses one shot. With 3, the clips run fire, recover, fire,
        // recover, fire, recover, end; a value of 0 or less still yields one fire.
        remainingShots = PlatformService.randomIntRange(robo.markedMissileAttackLoopMin, robo.markedMissileAttackLoopMax + 1);
    }

    @Override
    public void update() {

    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex == Constants.GIANT_ROBO.MISSILE_ATTACK_START) {
            robo.animation.play(Constants.GIANT_ROBO.MISSILE_ATTACK_FIRE, false, 1);
        } else if (trackIndex == Constants.GIANT_ROBO.MISSILE_ATTACK_FIRE) {
            robo.animation.play(Constants.GIANT_ROBO.MISSILE_ATTACK_RECOVER, false, 1);
        } else if (trackIndex == Constants.GIANT_ROBO.MISSILE_ATTACK_RECOVER) {
            remainingShots--;
            if (remainingShots > 0)
                robo.animation.play(Constants.GIANT_ROBO.MISSILE_ATTACK_FIRE, false, 1);
            else
                robo.animation.play(Constants.GIANT_ROBO.MISSILE_ATTACK_END, false, 1);
        } else if (trackIndex == Constants.GIANT_ROBO.MISSILE_ATTACK_END) {
            robo.requestState(995);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String animName) {

        if (robo.animation.animationId == Constants.GIANT_ROBO.MISSILE_ATTACK_FIRE) {
            // the event at time 11 launches a missile without a target point
            if (time == 11) {
                fireMissile(null);
            } else {
                fireMissile(randomTargetPoint());
            }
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
        if (deallocating10) return;
        deallocating10 = true;
        if (bullet != null) bullet.deallocate();
        bullet = null;

        super.deallocateState();
        deallocating10 = false;

    }

    public Point randomTargetPoint() {
        Point target = new Point();
        // The target lands within 200 on x and 100 on y of the player's current position.
        target.x = ViewGameplay.player.position.x + PlatformService.randomIntRange(-200, 200);
        target.y = ViewGameplay.player.position.y + PlatformService.randomIntRange(-100, 100);

        return target;
    }

    public void fireMissile(Point target) {
        float x = robo.energyStoreBone.getWorldX();
        float y = robo.energyStoreBone.getWorldY();
        float angleDeg = Utility.normalizeAngle(-robo.aimBone4.getWorldRotationX());

        // The aim bone's rotation is negated before normalizing, and the sine is negated
        // afterward, giving a unit direction. Speed is fixed at 8, and the sprite rotation is the
        // travel angle minus 180.
        float vX = Utility.cosDeg(angleDeg);
        float vY = -Utility.sinDeg(angleDeg);

        bullet.speed = 8f;
        bullet.set(x, y, vX, vY, 1f, 1f, angleDeg - 180f, bullet.damage, false, robo.drawOrder + 1);

        if (target != null) {
            bullet.targetX = target.x;
            bullet.targetY = target.y;
        } else {
            // Without a target point, the target coordinates are set to 0 rather than left over
            // from the previous shot, because the same BulletData is reused.
            bullet.targetX = 0f;
            bullet.targetY = 0f;
        }
        AirTargetMissiles.spawn(bullet);

    }
}
