/*
 * Single primary wide gun, created on the first getInstance call, whose fire spends one round and
 * sets up a player shot on every BulletSpawner. Unlike SuperWideGun, it builds no bullets itself,
 * and switching in or out does nothing.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class WideGun extends Gun {

    public static Gun instance = null;

    public WideGun(int gunId, String displayName, int clipSize, String gunName, String imageName) {
        super(gunId, displayName, clipSize, gunName, imageName, Gun.TYPE_PRIMARY);
        category = 2;
        loadStats("wideGun");
    }

    /**
     * Disposes before clearing the static, so the next getInstance builds a fresh gun and runs
     * loadStats again.
     */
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
            instance = new WideGun(10, "WideGun", 100, "wideGun", "wideGunBack");
        return instance;
    }

    public boolean busy = false;

    @Override
    public void dispose() {
        // Re-entry guard around super.dispose; busy is cleared afterwards.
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
        // A clip of 3 gives three spawning calls, and the third of them also calls onEmpty.
        if (ammoInClip > 0) {
            ammoInClip--;
            if (spawners != null)
                for (int i = 0; i < spawners.size(); i++)
                    ((BulletSpawner) spawners.get(i)).setupPlayerShot(playerBulletRotation, layer, startX, startY, scalingFactor, info);
        }
        if (ammoInClip == 0)
            onEmpty();
    }
}
