/*
 * Pistol variant with unlimited reserve ammo that reloads itself. After the inherited fire, an
 * empty clip plays sound 205 and starts a reload on the player; any other result plays sound 206.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class HandGun1 extends Pistol {
    public static Gun instance = null;
    public boolean isFiring=false;

    public HandGun1(int id, String name, int clipSize, String abilityName, String backSprite) {
        super(id, name, clipSize, abilityName, backSprite, TYPE_PRIMARY);

        loadStats("handGun1");
        // These are set after loadStats so that the item's reserveBullets is replaced by -1.
        maxReserve = -1;
        ammoReserve = -1;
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
            // A clip size of -1 is passed. The base constructor uses it only when the config has
            // no handgun1 entry, and loadStats then replaces it.
            instance = new HandGun1(33, "HandGun1", -1, "pistol", "pistolBack");
        }
        return instance;
    }

    @Override
    public void dispose() {
        if (isFiring) return;
        isFiring = false;
    }

    @Override
    public void reload() {
        // Refills the clip outright and leaves the reserve untouched.
        ammoInClip = clipSize;
    }

    @Override
    public void fire(float angle, int buttonId, float xPos, float yPos, float timeMultiplier, PlayerShootInfo playerShootInfo) {
        super.fire(angle, buttonId, xPos, yPos, timeMultiplier, playerShootInfo);
        if (ammoInClip == 0) {
            SoundManager.playSimple(205, false);
            ViewGameplay.player.startReload(true);
        } else {
            SoundManager.playSimple(206, false);
        }
    }


}
