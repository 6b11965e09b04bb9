/*
 * Defines the one nuclear blaster: ID 48, a 200-round clip and stats key nuclearBlaster, built
 * lazily by getInstance. Each fire call spends one round. It then either passes the shot to every
 * BulletSpawner or, with no spawners, builds one PlayerCustomBullet toward the aim point and plays
 * sound 202. An empty check after firing calls onEmpty. unloadConfig disposes and clears the
 * instance, resetStatics only clears it, and the refreshing flag blocks nested dispose calls.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class NuclearBlaster extends Gun{

    /**
     * Shared single instance, cleared by unloadConfig and resetStatics.
     */
    public static Gun instance = null;


    public NuclearBlaster(int uniqueID, String name, int ammoInClip, String spineFilePath, String iconName) {
        super(uniqueID, name, ammoInClip, spineFilePath, iconName, Gun.TYPE_PRIMARY);
        category = 3;

        loadStats("nuclearBlaster");

    }
    public static void unloadConfig(){
        if(instance != null)instance.dispose();
        instance = null;
    }

    /**
     * Held true only for the span of super.dispose.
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
            instance = new NuclearBlaster(48, "NuclearBlaster", 200, "nuclearBlaster", "nuclearBlasterBack");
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
        if (ammoInClip > 0) {
            ammoInClip--;

            // Spawners take over the whole shot, including any sound, so sound 202 plays only on
            // the fallback path.
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }else {

                float cos = Utility.cosDeg(rotationPlayerGunRadian);
                float sin = -Utility.sinDeg(rotationPlayerGunRadian);

                // isFlipped() chooses between criticalDamage and damage, and the result is
                // multiplied by damageScale. For example, 50 * 0.5 gives 25.
                boolean isCritical = isFlipped();
                bulletData.set(gunShootPointX, gunShootPointY, cos, sin, 1.0f, 1.0f, rotationPlayerGunRadian, ((isCritical) ? criticalDamage : damage) * damageScale, isCritical, ViewGameplay.player.drawOrder + 1);
                // The burst count and the aim point from shootInfo ride on the shared bulletData
                // next to the direction.
                bulletData.burstCount = burstCount;
                bulletData.targetX = shootInfo.aimX;
                bulletData.targetY = shootInfo.aimY;
                PlayerCustomBullet.generateBullet(bulletData);
                SoundManager.playSimple(202, false);
            }

        }
        // This sits outside the ammo branch. With 1 round left, the shot leaves 0 and onEmpty
        // fires in the same call; at zero it fires on every later call.
        if(ammoInClip==0){
            onEmpty();
        }
    }

}
