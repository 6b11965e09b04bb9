/*
 * Fires a five-bullet fan for the special weapon slot, spawning each WideGunBullet directly rather
 * than through spawners. A call with rounds left spends one round, fills the shared bulletData
 * once per bullet and spawns it, then links each bullet to the other four. isFlipped() decides
 * whether the shot is critical. The single instance lives in a static field that getInstance
 * creates on demand and unloadConfig or resetStatics clears.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SuperWideGun extends Gun {

    public static Gun instance = null;

    public SuperWideGun(int gunId, String displayName, int criticalDamage, String gunName, String imageName) {
        super(gunId, displayName, criticalDamage, gunName, imageName, Gun.TYPE_SPECIAL);
        this.category = 2;
        loadStats("superWideGun");
    }

    /**
     * Unlike resetStatics, disposes the instance before clearing the reference.
     */
    public static void unloadConfig() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    public static void resetStatics(){
        instance = null;
    }

    public static Gun getInstance() {
        if (instance == null)
            instance = new SuperWideGun(42, "SuperWideGun", 200, "guns/specialGun/SG_superwidegun", null);
        return instance;
    }

    public boolean busy = false;

    @Override
    public void dispose() {
        // Re-entry guard: a dispose reached again from inside super.dispose returns at once.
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
            if (ammoInClip < 0)
                ammoInClip = 0;

            // The fan uses offsets of +20, +10, 0, -10 and -20 degrees (10 times factor 2, then
            // 10). With playerBulletRotation 30, the bullets travel at 50, 40, 30, 20 and 10
            // degrees.
            float predefined_angle_offset = 10;
            float predefined_angle_offset_factor = 2;
            // Each bullet is turned by the reverse heading plus the same offset. For a heading of
            // 30 the reverse is 210, giving rotations 230, 220, 210, 200 and 190.
            float reverseBulletRotation = Utility
                    .normalizeAngle(playerBulletRotation + 180);

            // A flipped gun makes every bullet of this shot critical, using criticalDamage instead
            // of damage.
            boolean isPlayerCritical = isFlipped();

            float bulletVectorX, bulletVectorY, bulletRotation, damage;

            bulletVectorX = Utility.cosDeg(playerBulletRotation
                    + predefined_angle_offset
                    * predefined_angle_offset_factor);
            // The y component is the negated sine, so a heading of 90 gives the vector (0, -1).
            bulletVectorY = -Utility.sinDeg(playerBulletRotation
                    + predefined_angle_offset
                    * predefined_angle_offset_factor);
            bulletRotation = reverseBulletRotation + predefined_angle_offset
                    * predefined_angle_offset_factor;
            // Damage is multiplied by scalingFactor for each bullet; with damage 10 and
            // scalingFactor 1.5, each bullet carries 15.
            damage = (isPlayerCritical ? criticalDamage : this.damage) * scalingFactor;


            // The same bulletData object is set again before each spawn, so moving a spawn call
            // below a later set would give it that later bullet's values. Every bullet gets the
            // player's drawOrder plus one.
            this.bulletData.set(startX, startY,
                    bulletVectorX, bulletVectorY, 1f, 1f,
                    bulletRotation, damage, isPlayerCritical,
                    ViewGameplay.player.drawOrder + 1);
            WideGunBullet bullet1 = WideGunBullet.spawn(this.bulletData);

            bulletVectorX = Utility.cosDeg(playerBulletRotation
                    + predefined_angle_offset);
            bulletVectorY = -Utility.sinDeg(playerBulletRotation
                    + predefined_angle_offset);
            bulletRotation = reverseBulletRotation + predefined_angle_offset;
            damage = (isPlayerCritical ? criticalDamage : this.damage) * scalingFactor;


            this.bulletData.set(startX, startY,
                    bulletVectorX, bulletVectorY, 1f, 1f,
                    bulletRotation, damage, isPlayerCritical,
                    ViewGameplay.player.drawOrder + 1);
            WideGunBullet bullet2 = WideGunBullet.spawn(this.bulletData);

            bulletVectorX = Utility.cosDeg(playerBulletRotation);
            bulletVectorY = -Utility.sinDeg(playerBulletRotation);
            bulletRotation = reverseBulletRotation;
            damage = (isPlayerCritical ? criticalDamage : this.damage) * scalingFactor;


            this.bulletData.set(startX, startY,
                    bulletVectorX, bulletVectorY, 1f, 1f,
                    bulletRotation, damage, isPlayerCritical,
                    ViewGameplay.player.drawOrder + 1);
            WideGunBullet bullet3 = WideGunBullet.spawn(this.bulletData);

            bulletVectorX = Utility.cosDeg(playerBulletRotation
                    - predefined_angle_offset);
            bulletVectorY = -Utility.sinDeg(playerBulletRotation
                    - predefined_angle_offset);
            bulletRotation = reverseBulletRotation - predefined_angle_offset;
            damage = (isPlayerCritical ? criticalDamage : this.damage) * scalingFactor;


            this.bulletData.set(startX, startY,
                    bulletVectorX, bulletVectorY, 1f, 1f,
                    bulletRotation, damage, isPlayerCritical,
                    ViewGameplay.player.drawOrder + 1);
            WideGunBullet bullet4 = WideGunBullet.spawn(this.bulletData);


            bulletVectorX = Utility.cosDeg(playerBulletRotation
                    - predefined_angle_offset
                    * predefined_angle_offset_factor);
            bulletVectorY = -Utility.sinDeg(playerBulletRotation
                    - predefined_angle_offset
                    * predefined_angle_offset_factor);
            bulletRotation = reverseBulletRotation - predefined_angle_offset
                    * predefined_angle_offset_factor;
            damage = (isPlayerCritical ? criticalDamage : this.damage) * scalingFactor;


            this.bulletData.set(startX, startY,
                    bulletVectorX, bulletVectorY, 1f, 1f,
                    bulletRotation, damage, isPlayerCritical,
                    ViewGameplay.player.drawOrder + 1);
            WideGunBullet bullet5 = WideGunBullet.spawn(this.bulletData);
            // spawn may return null. A null bullet gets no links of its own but is still passed as
            // a partner to the others. Each bullet receives the other four in rotated order,
            // starting after itself, so bullet3 gets 4, 5, 1, 2.
            if (bullet1 != null) {
                bullet1.linkBullets(bullet2, bullet3, bullet4, bullet5);
            }
            if (bullet2 != null) {
                bullet2.linkBullets(bullet3, bullet4, bullet5, bullet1);
            }
            if (bullet3 != null) {
                bullet3.linkBullets(bullet4, bullet5, bullet1, bullet2);
            }
            if (bullet4 != null) {
                bullet4.linkBullets(bullet5, bullet1, bullet2, bullet3);
            }
            if (bullet5 != null) {
                bullet5.linkBullets(bullet1, bullet2, bullet3, bullet4);
            }

            // The sound plays once per shot, not once per bullet.
            SoundManager.playSimple(225, false);
        }

        // Runs after spawning, so the shot that spends the last round still fires its fan before
        // onEmpty. A call made with an already empty clip comes straight here.
        if (this.ammoInClip <= 0)
            onEmpty();
    }
}
