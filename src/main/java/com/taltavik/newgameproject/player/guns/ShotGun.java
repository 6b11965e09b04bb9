/*
 * Base class for shotguns, with category 3. With no spawners, fire fires nothing at once. It
 * records a pending five-pellet burst, and onUpdate then emits one pellet per call until the burst
 * ends. One randomly chosen pellet flies at the exact aim point along the trigger angle. The
 * others aim at random points around it and are marked to skip accuracy. With spawners set, fire
 * passes the shot to them and no burst is queued. This class never calls onEmpty.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public abstract class ShotGun extends Gun{

    public ShotGun(int index, String name, int maxAmmo, String spineString, String iconName, int gunType) {
        super(index, name, maxAmmo,spineString,iconName, gunType);
        // Subclasses pick the gun type.
        category = 3;
    }

    @Override
    public void onSwitchedIn(Gun previousGun) {
    }

    /*
	  Called when succefully switched out of this gun
     */
    @Override
    public void onSwitchedOut(Gun toBeCurrentGun) {
    }

    @Override
    public void fire(float rotationPlayerGunRadian, int dir, float gunShootPointX, float gunShootPointY, float damageScale, PlayerShootInfo shootInfo) {
        if(ammoInClip>0) {
            // One round pays for the whole burst of five pellets.
            ammoInClip--;
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }else {
                // Starting a burst here, rather than firing, sends the pellets out over the next
                // five onUpdate calls. A new trigger during a burst resets pelletIndex and
                // overwrites the stored aim, so the old burst's remaining pellets are replaced.
                pelletCount = 5;
                // Picks which pellet index flies straight at the aim point.
                aimedPellet = PlatformService.randomIntRange(0, pelletCount);
                pelletIndex = 0;
                // The burst aims around the player's aim point.
                originX = shootInfo.aimX;
                originY = shootInfo.aimY;
                // The trigger's angle, spawn point and scale are kept so later pellets use them
                // even if the player has moved.
                baseAngle = rotationPlayerGunRadian;
                spawnX = gunShootPointX;
                spawnY = gunShootPointY;
                // this is needed because the parameter shadows the field of the same name.
                this.damageScale = damageScale;
            }
        }
    }

    /**
     * A pelletCount of -1 means no burst is pending. fire sets it to 5, and onUpdate counts
     * pelletIndex up to it, then sets it back to -1.
     */
    public int pelletCount = -1, aimedPellet,pelletIndex;
    /**
     * Snapshot of the trigger's aim point, angle, spawn point and damage scale, reused for every
     * pellet in the burst.
     */
    public float originX,originY, baseAngle,spawnX,spawnY,damageScale;
    // Fires one pellet per update until the burst is complete
    @Override
    public void onUpdate(){
        if(pelletCount != -1){
            // Each scattered pellet aims at a random point up to 150 away horizontally and 50
            // vertically from the stored aim point, with the angle taken from the spawn point to
            // that target. For example, an aim of (400, 300) with offsets 120 and -30 targets
            // (520, 270).
            float targetX=originX + PlatformService.randomIntRange(-150, 150),targetY=originY + PlatformService.randomIntRange(-50, 50),angle = (float) Utility.negatedAngle(spawnX, spawnY, targetX, targetY);

            // The aimed pellet discards the random target and uses the stored aim point and the
            // raw trigger angle.
            if(pelletIndex == aimedPellet){
                targetX = originX;
                targetY = originY;
                angle = baseAngle;
            }

            float cos = Utility.cosDeg(angle);
            float sin = -Utility.sinDeg(angle);

            // The rotation is the normalized pellet angle; the direction uses the unnormalized
            // one.
            float rotaionBullet = Utility.normalizeAngle(angle);

            boolean isCritical = isFlipped();
            // Set for every pellet, true for scattered ones and false for the aimed one, because
            // bulletData is reused from pellet to pellet.
            bulletData.skipAccuracy = pelletIndex != aimedPellet;
            bulletData.targetX = targetX;
            bulletData.targetY = targetY;
            bulletData.burstCount = burstCount;
            // Damage uses the scale stored at trigger time, while isFlipped() is checked again for
            // each pellet.
            bulletData.set(spawnX, spawnY, cos, sin,1.0f, 1.0f , rotaionBullet, ((isCritical)? criticalDamage: damage) * damageScale, isCritical, ViewGameplay.player.drawOrder +1);

            PlayerCustomBullet.generateBullet(bulletData);

            pelletIndex++;
            // After the fifth pellet, pelletIndex goes from 4 to 5 and pelletCount drops to -1, so
            // later updates fire nothing until the next trigger.
            if(pelletIndex == pelletCount){
                pelletCount = -1;
            }

        }

    }
}
