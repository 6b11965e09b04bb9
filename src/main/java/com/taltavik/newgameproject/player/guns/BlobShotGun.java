/*
 * Spawner-only player gun: each call that finds ammo spends one round and passes the shot to every
 * attached BulletSpawner, and no bullet is built here. getInstance makes the single shared
 * instance on first use.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class BlobShotGun extends Gun {
    public static Gun instance = null;
    public boolean isFiring=false;

    public BlobShotGun(int id, String name, int clipSize, String abilityName, String backSprite) {
        super(id, name, clipSize, abilityName, backSprite, TYPE_PRIMARY);
        // Category is set before loadStats so that the cooldown comes from cooldownTier3.
        category=3;
        loadStats("blobShotGun");
    }

    public static void resetStatic() {
        instance = null;
    }

    public static Gun getInstance() {
        if (instance == null) {
            instance = new BlobShotGun(53, "BlobShotGun", 27, "blobshot", "blobshotBack");
        }
        return instance;
    }

    @Override
    public void dispose() {
        if(isFiring) return;
        isFiring=true;
        super.dispose();
        isFiring=false;
    }


    @Override
    public void onSwitchedIn(Gun nextGun) {
    }

    @Override
    public void onSwitchedOut(Gun nextGun) {
    }


    @Override
    public void fire(float angle,int buttonId, float xPos, float yPos, float timeMultiplier, PlayerShootInfo playerShootInfo) {

        if (ammoInClip > 0) {
            ammoInClip--;

            if (spawners != null) {
                for (int i = 0; i < spawners.count(); i++) {
                    //set up the bullet spawner
                    ((BulletSpawner) spawners.get(i)).setupPlayerShot(angle,buttonId, xPos, yPos, timeMultiplier, playerShootInfo);
                }
            }
        }
        // This check runs after the decrement, so with one round left the call fires and then runs
        // onEmpty at once. A call that starts at zero also runs onEmpty.
        if (ammoInClip == 0) {
            onEmpty();
        }
    }
}
