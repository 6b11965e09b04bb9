/*
 * Base class for pistols, with category 1. fire spends a round and passes it to every
 * BulletSpawner, or calls fireBullet when spawners is null. An empty clip plays sound 205 instead
 * of calling onEmpty. fireBullet is final, so every subclass builds the single bullet the same
 * way: direction from the angle, normalized rotation, critical damage decided by isFlipped and
 * scaled, then burst count and aim point, before PlayerCustomBullet.generateBullet.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public abstract class Pistol extends Gun{


    public Pistol(int uniqueID, String name, int ammoInClip, String spineFilePath, String iconName, int GunType) {
        super(uniqueID, name, ammoInClip,spineFilePath,iconName, GunType);
        category = 1;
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
        if (ammoInClip > 0) {
            // The round is spent before either path runs, so each trigger pull costs one round
            // whether spawners or fireBullet produce the shot.
            ammoInClip--;
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }else{
                // The dir argument is not used on this path; the direction is built from the angle
                // alone.
                fireBullet(rotationPlayerGunRadian, gunShootPointX, gunShootPointY, damageScale, shootInfo);
            }

        } else{
            // Out of ammo
            SoundManager.playSimple(205, false);
        }

    }

    /**
     * Spends no ammo and ignores spawners, so any caller outside fire bypasses the clip count.
     * shootInfo must be non-null because its aim point is read.
     */
    public final void fireBullet(float rotationPlayerGunRadian, float gunShootPointX, float gunShootPointY, float damageScale, PlayerShootInfo shootInfo){

        float cos = Utility.cosDeg(rotationPlayerGunRadian);
        float sin = -Utility.sinDeg(rotationPlayerGunRadian);

        // The rotation is the normalized aim angle, while cos and sin are taken from the raw
        // angle.
        float rotaionBullet = Utility.normalizeAngle(rotationPlayerGunRadian);

        boolean isCritical = isFlipped();
        // Damage is criticalDamage or damage, chosen by isFlipped(), times damageScale. For
        // example, 10 * 3 gives 30.
        bulletData.set(gunShootPointX, gunShootPointY, cos, sin,1.0f, 1.0f , rotaionBullet, ((isCritical)? criticalDamage: damage) * damageScale, isCritical, ViewGameplay.player.drawOrder +1);

        // burstCount and the aim target are written to the shared bulletData after set.
        bulletData.burstCount = burstCount;
        bulletData.targetX = shootInfo.aimX;
        bulletData.targetY = shootInfo.aimY;
        PlayerCustomBullet.generateBullet(bulletData);
    }
}
