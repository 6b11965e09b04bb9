/*
 * Lazily created special-slot gun with category 3 that spends one round per fire call and passes
 * the shot to each of its BulletSpawner objects. unloadConfig disposes and clears the shared
 * static instance, and resetStatics just clears it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class WeaponX extends Gun {

    public static Gun instance = null;

    public WeaponX(int gunId, String displayName, int clipSize, String gunName, String imageName) {
        super(gunId, displayName, clipSize, gunName, imageName, Gun.TYPE_SPECIAL);
        this.category = 3;
        loadStats("weaponX");
    }

    public static void unloadConfig() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    public static void resetStatics() {
        instance = null;
    }

    public static Gun getInstance() {
        if (instance == null)
            instance = new WeaponX(7, "WeaponX", 100, "weaponX", "weaponXBack");
        return instance;
    }

    public boolean busy = false;

    @Override
    public void dispose() {
        // Guard so that a dispose call reached from inside super.dispose returns instead of
        // running twice.
        if (busy)
            return;
        busy = true;
        super.dispose();
        busy = false;
    }

    @Override
    public void onSwitchedIn(Gun gunBeingSwitchedOut) {
    }

    @Override
    public void onSwitchedOut(Gun gunBeingSwitchedIn) {
    }

    @Override
    public void fire(float playerBulletRotation, int layer, float startX, float startY, float scalingFactor, PlayerShootInfo info) {
        if (ammoInClip > 0) {
            ammoInClip--;
            // With no spawner list, the round is still spent and only a log line is written, so
            // the clip drains without bullets.
            if (spawners != null) {
                for (int i = 0; i < spawners.size(); i++)
                    ((BulletSpawner) spawners.get(i)).setupPlayerShot(playerBulletRotation, layer, startX, startY, scalingFactor, info);
            } else Debug.logInfo("WEAPON X BULLET SPAWNER NOT FOUND");
        }
        // Reached with or without ammo, so onEmpty runs both on the shot that empties the clip and
        // on every call after it.
        if (ammoInClip == 0)
            onEmpty();
    }
}
