/*
 * Aims and fires a shot at the player. When the start clip finishes, the aim bone's negated
 * rotation is recorded. During the first aim clip, update keeps copying boss.getAimAngle() into
 * targetAngle. The fire clip follows, and its animation events spawn bullets along the aim bone;
 * when it completes, it restores the recorded angle, sets fired and replays the aim clip once
 * before the end clip and state 3.
 */
package com.taltavik.newgameproject.enemies.bosses.komodo;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;

public class KomodoTargetShoot extends KomodoStates {

    public float targetRotation;
    /**
     * Tells the first aim clip apart from the replay after firing; enter resets it.
     */
    public boolean fired = false;
    public boolean disposing9 = false;
    public KomodoTargetShoot(EnemyBossKomodo boss) {
        super(6, boss);

    }

    @Override
    public void onAnimationComplete(int animID)
    {
        if(animID == Constants.KOMODO_BOSS.TARGET_SHOOT_START)
        {
            targetRotation = -boss.aimBone.getWorldRotationX();
            boss.animation.play(Constants.KOMODO_BOSS.TARGET_SHOOT_AIM,false,3);
        }
        else if(animID == Constants.KOMODO_BOSS.TARGET_SHOOT_AIM && !fired)
        {

            // Reached only before firing; this branch must stay above the plain aim test, or the
            // first aim clip would skip straight to the end clip.
            boss.animation.play(Constants.KOMODO_BOSS.TARGET_SHOOT_FIRE,false,1);
        }
        else if(animID == Constants.KOMODO_BOSS.TARGET_SHOOT_FIRE)
        {
            // Puts the target angle back to the rotation captured when the start clip finished.
            boss.targetAngle = targetRotation;
            fired = true;
            boss.animation.play(Constants.KOMODO_BOSS.TARGET_SHOOT_AIM,false,1);
        }
        else if(animID == Constants.KOMODO_BOSS.TARGET_SHOOT_AIM)
        {
            boss.animation.play(Constants.KOMODO_BOSS.TARGET_SHOOT_END,false,1);
        }
        else
        {
            boss.requestState(3);
        }
    }

    private void fireAtTarget()
    {
        float rotationDeg = boss.aimBone.getWorldRotationX();
        float dx = Utility.cosDeg(rotationDeg);
        float dy = Utility.sinDeg(rotationDeg);

        // The direction is the unit vector of the bone rotation: 30 degrees gives about (0.87,
        // 0.5) and a sprite rotation of 150.
        boss.bulletData.set(boss.shootBone2.getWorldX(), boss.shootBone2.getWorldY(), dx, dy, boss.getScaleX(), boss.getScaleY(), 180 - rotationDeg, boss.airAttackDamage, false, boss.drawOrder - 1);
        boss.bulletData.owner = boss;
        boss.bulletData.bulletState = Constants.BulletState.KOMODO_TARGET_BULLET;
        boss.bulletData.isAdditive = false;
        boss.bulletData.speedMultiplier = 1.0f;
        // The custom bullet gets a fixed speed of 6, a multiplier of 1 and no impact effect.
        boss.bulletData.speed = 6;
        boss.bulletData.impactVFX = 0;

        EnemyCustomBullet.spawn(boss.bulletData);
    }

    @Override
    public void onAnimationEvent(int animID, float frameTime, String eventName)
    {
        fireAtTarget();
    }

    @Override
    public void enter()
    {
        boss.animation.play(Constants.KOMODO_BOSS.TARGET_SHOOT_START,false,1);
        fired = false;
    }

    @Override
    public void exit() {
    }

    @Override
    public void onCollide(GameObject other) {
    }

    @Override
    public void update() {

        // Tracking stops once fired is set, so the replayed aim clip keeps the restored angle.
        if(boss.animation.animationId == Constants.KOMODO_BOSS.TARGET_SHOOT_AIM && !fired)
        {
            boss.targetAngle = boss.getAimAngle();
        }
    }

    @Override
    public void deallocateState() {
        if (disposing9 == true) {
            return;
        }
        disposing9 = true;
        super.deallocateState();
        disposing9 = false;
    }
}
