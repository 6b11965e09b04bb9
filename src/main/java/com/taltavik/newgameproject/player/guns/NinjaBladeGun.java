/*
 * Defines the one ninja-blade weapon: ID 50, a 25-round clip and stats key ninjaBladesGun, created
 * on the first getInstance call. fire spends one round. Then it either hands the shot to every
 * attached BulletSpawner or, when spawners is null, fills bulletData with direction, damage, burst
 * count and aim point, generates one PlayerCustomBullet and plays sound 203. resetStatics drops
 * the reference without disposing it. dispose ignores nested calls through the refreshing flag.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class NinjaBladeGun extends Gun {

    /**
     * Null until the first getInstance call, and null again after resetStatics.
     */
    public static Gun instance = null;


    public NinjaBladeGun(int uniqueID, String name, int ammoInClip, String spineFilePath, String iconName) {
        super(uniqueID, name, ammoInClip, spineFilePath, iconName, Gun.TYPE_PRIMARY);
        category = 5;

        loadStats("ninjaBladesGun");

    }
    /**
     * True only while super.dispose is running.
     */
    public boolean refreshing = false;

    @Override
    public void dispose() {
        if (refreshing) return;
        refreshing = true;

        super.dispose();

        refreshing = false;
    }
    public static void resetStatics(){
        instance = null;
    }
    public static Gun getInstance() {
        if (instance == null) {
            instance = new NinjaBladeGun(50, "NinjaBlades", 25, "ninjaBlade", "ninjaBladeBack");
        }
        return instance;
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
        // Ammo is spent once per trigger, on the spawner path as on the direct bullet path.
        if (ammoInClip > 0) {
            ammoInClip--;

            // When spawners is set, the spawners do all of the firing and no sound plays here. An
            // empty non-null list still costs a round.
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }else {
                float cos = Utility.cosDeg(rotationPlayerGunRadian);
                // The sine is negated, flipping the y component relative to Utility.sinDeg. The
                // raw angle, not a normalized one, is later passed as the bullet rotation.
                float sin = -Utility.sinDeg(rotationPlayerGunRadian);

                // isFlipped() alone decides whether the hit is critical. For example, a damage of
                // 20 and a scale of 2 give 40 on a normal shot.
                boolean isCritical = isFlipped();
                bulletData.set(gunShootPointX, gunShootPointY, cos, sin, 1.0f, 1.0f, rotationPlayerGunRadian, ((isCritical) ? criticalDamage : damage) * damageScale, isCritical, ViewGameplay.player.drawOrder + 1);
                bulletData.burstCount = burstCount;
                // The aim point comes from shootInfo, which must be non-null on this path.
                bulletData.targetX = shootInfo.aimX;
                bulletData.targetY = shootInfo.aimY;
                PlayerCustomBullet.generateBullet(bulletData);
                SoundManager.playSimple(203, false);
            }

        } else if (ammoInClip == 0) {
            // Reached only when the clip was already at zero on entry, so emptiness is reported
            // one call after the last round is fired.
            onEmpty();
        }
    }
}
