/*
 * Base class for machine guns. It sets category 2 and implements a fire method that spends a
 * round, then either passes the shot to every BulletSpawner or builds one PlayerCustomBullet
 * toward the aim point. This fire never calls onEmpty and plays no sound. MachineGun1 wraps
 * super.fire and adds the empty check. The refreshing flag keeps nested dispose calls out of
 * super.dispose.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public abstract class MachineGun extends Gun{


    /**
     * The caller chooses the gun type. No stats are loaded here; MachineGun1 loads its own after
     * this constructor returns.
     */
    public MachineGun(int index, String name, int maxAmmo, String spineString, String iconName, int gunType) {
        super(index, name, maxAmmo,spineString,iconName, gunType);
        category = 2;
    }
    public boolean refreshing = false;
    @Override
    public void dispose() {
        if (refreshing) return;
        refreshing = true;

        super.dispose();

        refreshing = false;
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
        // With zero or fewer rounds this method does nothing at all, so the empty handling is left
        // to the caller.
        if(ammoInClip>0) {
            ammoInClip--;
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }else {
                float cos = Utility.cosDeg(rotationPlayerGunRadian);
                float sin = -Utility.sinDeg(rotationPlayerGunRadian);
                // The bullet's rotation is the normalized aim angle, not the raw one.
                float rotaionBullet = Utility.normalizeAngle(rotationPlayerGunRadian);

                boolean isCritical = isFlipped();
                // The aim point and burstCount are written to the shared bulletData before set is
                // called.
                bulletData.targetX = shootInfo.aimX;
                bulletData.targetY = shootInfo.aimY;
                bulletData.burstCount = burstCount;
                bulletData.set(gunShootPointX, gunShootPointY, cos, sin, 1.0f, 1.0f, rotaionBullet, ((isCritical) ? criticalDamage : damage) * damageScale, isCritical, ViewGameplay.player.drawOrder + 1);

                PlayerCustomBullet.generateBullet(bulletData);
            }
        }
    }

}
