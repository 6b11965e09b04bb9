/*
 * A charged shot played as start, loop and end animations, returning to stand (995) afterwards.
 * Finishing the start aims from the hand bone and plays the loop `anticipatedAttackLoop` times.
 * Finishing the loop clears `robo.aimBone` and plays the end once. While the loop plays, `update`
 * steers `robo.targetAngle` through `getAimAngle`. Loop event 102 spawns a charge effect on the
 * energy store bone. Loop event 10 fires a bullet, or for type 3 stops the sounds and releases
 * gameplay.
 */
package com.taltavik.newgameproject.enemies.bosses.giantRobo;

import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.screens.ScreenFadeOut;
import com.taltavik.platform.PlatformService;

public class GiantRoboAnticipatedAttack extends EnemyGiantRoboStates {
    public AdditiveVFX chargeEffect;
    public boolean deallocating5 = false;
    /**
     * Reused for every shot; `fireBullet` overwrites its fields each time.
     */
    public BulletData bulletData;
    /**
     * Looks up "bone12", the same bone the boss caches as `aimBone4`.
     */
    public Bone handBone;


    public GiantRoboAnticipatedAttack(EnemyBossGiantRobo enemyBossGiantRobo) {
        super(996, enemyBossGiantRobo);

        bulletData = new BulletData();

        bulletData.owner = enemyBossGiantRobo;
        Debug.logInfo("nbfgkjsbsfbghdoiefgbhdsefvgodsabgov");
        handBone = enemyBossGiantRobo.animation.skeleton.skeleton.findBone("bone12");
        Debug.logInfo(handBone+"nbfgkjsbsfbghdoiefgbhdsefvgodsabgov");

    }

    @Override
    public void deallocateState() {
        if (deallocating5) {
            return;
        }
        deallocating5 = true;

        if (chargeEffect != null) {
            chargeEffect._deallocateClass();
        }
        chargeEffect = null;

        if (bulletData != null) {
            bulletData.deallocate();
        }
        bulletData = null;

        handBone = null;

        super.deallocateState();
        deallocating5 = false;
    }

    @Override
    public void onAnimationComplete(int aniId) {

        Debug.logInfo("animComplete: "+aniId);
        Debug.logInfo(" string "+PlatformService.getCachedString(aniId));
        if (aniId == Constants.GIANT_ROBO.ANTICIPATED_ATTACK_START) {
            // Seeds `currentAngle` from the hand's negated, normalized world rotation, so aiming
            // starts where the hand already points.
            robo.currentAngle = Utility.normalizeAngle(-handBone.getWorldRotationX());
            robo.aimBone = handBone;
            robo.animation.play(Constants.GIANT_ROBO.ANTICIPATED_ATTACK_LOOP, false, robo.anticipatedAttackLoop);

        } else if (aniId == Constants.GIANT_ROBO.ANTICIPATED_ATTACK_LOOP) {
            robo.aimBone = null;
            Debug.logInfo("setting bone null");
            robo.animation.play(Constants.GIANT_ROBO.ANTICIPATED_ATTACK_END, false, 1);

        } else if (aniId == Constants.GIANT_ROBO.ANTICIPATED_ATTACK_END) {
            robo.requestState(995);

        }
    }

    @Override
    public void onAnimationEvent(int eventID, float loopCount, String animationName) {

        // Events are handled only during the loop animation.
        if (robo.animation.animationId == Constants.GIANT_ROBO.ANTICIPATED_ATTACK_LOOP) {

            if (eventID == 102) {
                chargeEffect = AdditiveVFX.createAdditiveVFX(AdditiveVFX.ENERGY_STORE_1, false, -1, 1.0f, 1.0f, robo, true, robo.energyStoreBone);
            } else if (eventID == 10) {
                // Type 3 never fires: this event ends the scene instead.
                if (robo.type == 3) {
                    robo.stopSpineSounds();
                    ScreenFadeOut.releaseGameplay();
                } else {
                    // The charge effect is removed right before the shot leaves.
                    if (chargeEffect != null) {
                        chargeEffect.setRemove(true);
                    }
                    fireBullet();
                }
            }
        }
    }

    @Override
    public void enter() {
        robo.animation.play(Constants.GIANT_ROBO.ANTICIPATED_ATTACK_START, false, 1);
    }


    /**
     * Removes the charge effect in case the state is left before event 10 fires.
     */
    @Override
    public void exit() {
        if (chargeEffect != null) {
            chargeEffect.setRemove(true);
        }
    }


    @Override
    public void onCollide(GameObject obj) { }

    @Override
    public void update() {
        if (robo.animation.animationId == Constants.GIANT_ROBO.ANTICIPATED_ATTACK_LOOP) {
            Debug.logInfo("ket getAgleToPlayerFromAimPoint"+robo.aimBone);
            robo.targetAngle = robo.getAimAngle();
        }
    }


    /**
     * Spawns one boss bullet at the energy store bone, heading along `aimBone4`'s negated,
     * normalized world rotation. For example, angle 0 gives direction (1, 0), and angle 90 gives
     * (0, -1) because the sine is negated. The bullet's rotation is `angle - 180`, it gets 999 HP
     * and it is set to loop its animation and do shock damage.
     */
    public void fireBullet() {

        float xpos = robo.energyStoreBone.getWorldX();
        float ypos = robo.energyStoreBone.getWorldY();

        float angle = Utility.normalizeAngle(-robo.aimBone4.getWorldRotationX());
        float vx = Utility.cosDeg(angle);
        float vy = -Utility.sinDeg(angle);

        bulletData.bulletState = AdditiveVFX.BOSS_BULLET;
        bulletData.impactVFX = AdditiveVFX.HUMAN_TURRET_IMPACT_6;
        bulletData.speed = robo.anticipatedAttackBulletSpeed;
        bulletData.damage = robo.anticipatedAttackBulletDmg;
        bulletData.isBossBullet = true;

        bulletData.hp = 999;
        bulletData.set(xpos, ypos, vx, vy, 1, 1, angle - 180, bulletData.damage, false, robo.drawOrder + 1);

        EnemyCustomBullet bullet = EnemyCustomBullet.spawn(bulletData);
        bullet.loopAnimation = true;
        bullet.doesShockDamage=true;
    }


}
