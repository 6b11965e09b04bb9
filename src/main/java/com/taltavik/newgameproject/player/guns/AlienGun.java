/*
 * Player gun that spends one clip round per fire call and then either builds one custom bullet
 * itself or, when bullet spawners are attached, hands the shot to each spawner. getInstance
 * creates the single shared instance on first use, and disposeAll or resetStatic clear it. Running
 * dry goes through the base onEmpty, which either starts a reload or drops the gun.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class AlienGun extends Gun {
    public static Gun instance = null;
    public boolean isFiring=false;

    public AlienGun(int id, String name, int clipSize, String abilityName, String backSprite) {
        super(id, name, clipSize, abilityName, backSprite, TYPE_PRIMARY);
        // Category is set before loadStats because loadStats takes fireCooldown from getCooldown,
        // which reads category. Here 2 selects cooldownTier2.
        category=2;
        loadStats("alienGun");

    }

    @Override
    public void dispose() {
        // The flag stops a nested call from disposing a second time while the base dispose is
        // running.
        if(isFiring) return;
        isFiring=true;
        super.dispose();
        isFiring=false;
    }

    public static void disposeAll() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void resetStatic() {
        instance = null;
    }

    public static Gun getInstance() {
        if (instance == null) {
            instance = new AlienGun(16, "AlienGun", 100, "protonGun", "protonGunBack");
        }
        return instance;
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
            // A null spawner list means the gun fires its own bullet; onEquip can leave the list
            // null when no player power-up spawners match.
            if (spawners == null) {
                float xSpeed = Utility.cosDeg(angle);
                float ySpeed = -Utility.sinDeg(angle);
                boolean isCritical = isFlipped();
                float newDamage = isCritical ? criticalDamage : damage;
                // Example: damage 20 with timeMultiplier 0.5 gives a bullet with 10 damage.
                newDamage *= timeMultiplier;
                this.bulletData.set(xPos, yPos, xSpeed, ySpeed, 1, 1, angle, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
                bulletData.burstCount=burstCount;
                bulletData.targetX= playerShootInfo.aimX;
                bulletData.targetY= playerShootInfo.aimY;

                PlayerCustomBullet.generateBullet(bulletData);
                SoundManager.playSimple(203, false);
            } else {
                for (int i = 0; i < spawners.count(); i++) {
                    //set up the bullet spawner
                    ((BulletSpawner) spawners.get(i)).setupPlayerShot(angle, buttonId, xPos, yPos, timeMultiplier, playerShootInfo);
                }
            }
        } else if (ammoInClip == 0) {
            // Only an exact zero on entry reaches onEmpty, so the shot that spends the last round
            // does not trigger it; the next call does.
            onEmpty();
        }
    }
}
