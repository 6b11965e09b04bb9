/*
 * Defines the one rocket launcher: ID 8, a 100-round clip and stats key rocketLauncher1, built
 * lazily by getInstance. fire spends one round. Then it either passes the shot to every attached
 * BulletSpawner or, when spawners is null, calls the final fireRocket, which builds one
 * PlayerCustomBullet and plays sound 222. onEmpty runs only when a call starts with an exactly
 * empty clip. unloadConfig disposes and clears the instance, resetStatics only clears it, and
 * refreshing blocks nested dispose calls.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RocketLauncher1 extends Gun{

    /**
     * Shared single instance, reset to null by unloadConfig and resetStatics.
     */
    public static Gun instance = null;


    public RocketLauncher1(int uniqueID, String name, int ammoInClip, String spineFilePath, String iconName ) {
        super(uniqueID, name, ammoInClip, spineFilePath, iconName, Gun.TYPE_PRIMARY);
        category = 3;

        loadStats("rocketLauncher1");

    }
    public static void unloadConfig(){
        if(instance != null)instance.dispose();
        instance = null;
    }


    /**
     * True only during super.dispose.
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
            instance = new RocketLauncher1(8,"RocketLauncher1", 100, "rocketLauncher", "rocketLauncherBack");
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
        if(ammoInClip>0) {
            ammoInClip--;
            // The branches are reversed compared with the other guns, but the result is the same:
            // with null spawners one rocket is fired directly, otherwise every spawner sets up the
            // shot.
            if(spawners == null){
                fireRocket(rotationPlayerGunRadian, gunShootPointX, gunShootPointY, damageScale, shootInfo);
            }else{
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }
        }else if(ammoInClip==0){
            // Reached only when the clip was already zero on entry. The call that fires the last
            // round does not report empty; the next call does.
            onEmpty();
        }
    }

    /**
     * Spends no ammo itself, and the rocket sound plays only here, so the spawner path plays no
     * sound. shootInfo must be non-null.
     */
    public final void fireRocket(float rotationPlayerGunRadian, float gunShootPointX, float gunShootPointY, float damageScale, PlayerShootInfo shootInfo){
        float cos = Utility.cosDeg(rotationPlayerGunRadian);
        float sin = -Utility.sinDeg(rotationPlayerGunRadian);

        // The rotation is the normalized aim angle; the direction uses the raw angle.
        float rotaionBullet = Utility.normalizeAngle(rotationPlayerGunRadian);

        boolean isCritical = isFlipped();
        // The aim target is written before set and burstCount after it.
        bulletData.targetX = shootInfo.aimX;
        bulletData.targetY = shootInfo.aimY;
        bulletData.set(gunShootPointX, gunShootPointY, cos, sin, 1.0f, 1.0f, rotaionBullet, ((isCritical)? criticalDamage: damage) * damageScale, isCritical, ViewGameplay.player.drawOrder +1);
        bulletData.burstCount = burstCount;

        PlayerCustomBullet.generateBullet(bulletData);
        SoundManager.playSimple(222, false);
    }
}
