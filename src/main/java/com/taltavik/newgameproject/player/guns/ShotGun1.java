/*
 * Lazily built single shotgun variant whose fire lets ShotGun handle the shot, then either plays a
 * sound or reports an empty clip. The static instance is shared by getInstance, unloadConfig and
 * resetStatics.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class ShotGun1 extends ShotGun {

    public static Gun instance = null;

    public ShotGun1(int gunId, String displayName, int criticalDamage, String gunName, String imageName) {
        super(gunId, displayName, criticalDamage, gunName, imageName, TYPE_PRIMARY);
        loadStats("shotGun1");
    }

    /**
     * Disposes the current instance, if there is one, before clearing it; resetStatics only drops
     * the reference.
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
            instance = new ShotGun1(23, "ShotGun1", 3, "shotGun", "shotGunBack");
        return instance;
    }

    public boolean busy = false;

    @Override
    public void dispose() {
        if (busy)return;
        busy = false;
        super.dispose();
    }

    @Override
    public void fire(float playerBulletRotation, int layer, float startX, float startY, float scalingFactor, PlayerShootInfo info) {
        // The clip is checked only after the parent fire has run. The sound plays when rounds
        // remain afterwards, and onEmpty is called when the clip is at zero or below.
        super.fire(playerBulletRotation, layer, startX, startY, scalingFactor, info);
        if (ammoInClip > 0) {
            SoundManager.playSimple(214, false);
        } else {
            onEmpty();
        }
    }
}
