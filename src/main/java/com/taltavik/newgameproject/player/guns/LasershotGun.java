/*
 * Defines the one laser-shot weapon: ID 51, 26 rounds and stats key laserShotGun. getInstance
 * builds it lazily, and resetStatics clears the reference without disposing it. Firing is handed
 * entirely to attached BulletSpawners; with null spawners a round is spent and nothing is fired.
 * The refreshing flag stops nested dispose calls from entering super.dispose twice.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class LasershotGun extends Gun{

    public static Gun instance = null;
    public LasershotGun(int index, String name, int maxAmmo, String spineString, String weaponIcon) {
        super(index, name, maxAmmo,spineString,weaponIcon, Gun.TYPE_PRIMARY);
        category = 2;

        loadStats("laserShotGun");

    }
    /**
     * Set only for the duration of super.dispose.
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
            instance = new LasershotGun(51, "LaserShotGun", 26, "lasershot", "lasershotBack");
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
        if(ammoInClip > 0) {
            ammoInClip--;
            // Every spawner gets identical inputs, so all of them fire from one trigger for the
            // cost of a single round.
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }
        }
        // This check follows the firing branch, so onEmpty runs on the same call that spends the
        // last round and again on every call made at zero.
        if(ammoInClip == 0){
            onEmpty();
        }
    }
}
