/*
 * Primary gun that produces shots only through its attached BulletSpawners and spends one clip
 * round per call that has ammo. getInstance builds the single shared instance on first use, and
 * disposeAll disposes it and clears it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class HammerGun extends Gun {
    public static Gun instance = null;
    public boolean isFiring=false;

    public HammerGun(int id, String name, int clipSize, String abilityName,String backSprite) {
        super(id, name, clipSize, abilityName, backSprite, TYPE_PRIMARY);
        // Category 2 gives cooldownTier2 in loadStats and makes onEmpty play sound 205 rather than
        // 204.
        category=2;
        loadStats("hammerGun");
    }

    public static void disposeAll() {
        if(instance!=null)instance.dispose();
        instance =null;
    }

    public static void resetStatic() {
        instance =null;
    }

    public static Gun getInstance() {
        if (instance == null) {
            instance = new HammerGun(4, "HammerGun", 100, "hammerGun", "hammerGunBack");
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
    public void fire(float angle, int buttonId, float xPos, float yPos, float timeMultiplier, PlayerShootInfo playerShootInfo) {

        if (ammoInClip > 0) {
            ammoInClip--;

            if (spawners != null) {
                for (int i = 0; i < spawners.count(); i++) {
                    //set up the bullet spawner
                    ((BulletSpawner) spawners.get(i)).setupPlayerShot(angle, buttonId, xPos, yPos, timeMultiplier, playerShootInfo);
                }
            }
        }
        // This runs after the decrement, so both the shot that empties the clip and any later call
        // on an empty clip reach onEmpty.
        if (ammoInClip == 0) {
            onEmpty();
        }
    }
}
