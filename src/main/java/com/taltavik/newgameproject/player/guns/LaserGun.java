/*
 * Defines the one laser weapon, with a 50000-round clip and stats key laserGun, built lazily by
 * getInstance. Its shots come only from attached BulletSpawners, so when spawners is null a fire
 * call just spends a round. Switching away from the gun calls Laser.endLaser. unloadConfig
 * disposes the instance and clears it; resetStatics only clears it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class LaserGun extends Gun{

    public static Gun instance = null;
    public LaserGun(int index, String name, int maxAmmo, String spineString, String weaponIcon) {
        super(index, name, maxAmmo,spineString,weaponIcon, Gun.TYPE_PRIMARY);
        category = 2;

        loadStats("laserGun");

    }
    public static void unloadConfig(){
        if(instance != null)instance.dispose();
        instance = null;
    }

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
            instance = new LaserGun(5, "LaserGun", 50000, "laserGun", "laserGunBack");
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
        // Runs on every switch-out, whichever gun is coming in.
        Laser.endLaser();
    }
    @Override
    public void fire(float rotationPlayerGunRadian, int dir, float gunShootPointX, float gunShootPointY, float damageScale, PlayerShootInfo shootInfo) {
        if(ammoInClip > 0) {
            ammoInClip--;
            // Every spawner receives the same angle, facing, shoot point, scale and shootInfo, so
            // one trigger costs one round however many spawners fire.
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }
        }
        // This check comes after the firing branch, so the call that spends the last round also
        // calls onEmpty. With 1 round, the shot leaves 0 and onEmpty runs in the same call, and it
        // runs again on every later call at zero.
        if(ammoInClip == 0){
            onEmpty();
        }
    }
}
