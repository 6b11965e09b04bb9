/*
 * Spawner-driven primary gun with its own fire sound. The constructor loads sound 208 and keeps it
 * in fireSound, and each shot plays it through playFireSound before the spawners are set up. When
 * the clip is empty on entry, the call runs onEmpty and then also plays sound 205.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerShootInfo;

public class GatlingGun extends Gun {

    public static Gun instance = null;
    public boolean isFiring=false;
    public int barrelIndex=1;

    public GatlingGun(int id, String name, int clipSize, String abilityName, String backSprite) {
        super(id, name, clipSize, abilityName, backSprite, TYPE_PRIMARY);
        loadStats("gatlingGun");
        SoundManager.loadSound(208, "" +
                "audio/player/guns/machineGun/machineGun1.ogg");
        // The sound is cached here so fire does not have to look it up on every shot. fire fetches
        // it again if it is still null.
        fireSound = SoundManager.getSound(208);

        category=4;
    }

    public static Gun getInstance() {
        if (instance == null) {
            instance = new GatlingGun(9, "GatlingGun", 100, "gatlingGun", "gatlingGunBack");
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
            if(fireSound==null) fireSound = SoundManager.getSound(208);
            // playFireSound loops the sound when fireCooldown is shorter than the sound, and it
            // does not restart the sound while it is already playing.
            playFireSound();

            if (spawners != null) {
                for (int i = 0; i < spawners.count(); i++) {
                    //set up the bullet spawner
                    ((BulletSpawner) spawners.get(i)).setupPlayerShot(angle, buttonId, xPos, yPos, timeMultiplier, playerShootInfo);
                }
            }
        }
        else {
            onEmpty();
            SoundManager.playSimple(205, false);
        }
    }
}
