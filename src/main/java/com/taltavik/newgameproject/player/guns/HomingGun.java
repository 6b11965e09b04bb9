/*
 * Defines the one homing weapon the game uses. getInstance builds it on the first call with a
 * fixed ID, clip size and stats key. fire spends one round per call, works out a direction and a
 * spawn point from the aim angle, and passes the filled bulletData to HomingBullet.spawn.
 * unloadConfig disposes the held instance and clears the reference, while resetStatics clears the
 * reference without disposing. The refreshing flag makes dispose ignore any call nested inside
 * super.dispose.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class HomingGun extends Gun {

    /**
     * Shared single instance. It is null until getInstance first runs, and null again after
     * unloadConfig or resetStatics.
     */
    public static Gun instance = null;
    public HomingGun(int uniqueID, String name, int ammoInClip, String spineFilePath, String iconName) {
        super(uniqueID, name, ammoInClip, spineFilePath, iconName, Gun.TYPE_PRIMARY);
        category = 3;

        loadStats("homingGun");

    }
    public static void unloadConfig(){
        if(instance != null)instance.dispose();
        instance = null;
    }


    /**
     * True only while dispose is inside super.dispose.
     */
    public boolean refreshing = false;
    @Override
    public void dispose() {
        // Guards against re-entrant dispose calls
        if (refreshing) return;
        refreshing = true;

        super.dispose();

        refreshing = false;
    }
    public static void resetStatics(){
        instance = null;
    }
    /**
     * Creates the gun on the first call with ID 12, a 100-round clip and no icon name. Later calls
     * return the same object until the reference is cleared.
     */
    public static Gun getInstance() {
        if (instance == null) {
            instance = new HomingGun(12, "HomingGun", 100, "SG_enemychaser", null);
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
        if (ammoInClip > 0) {
            ammoInClip--;

            float cos = Utility.cosDeg(rotationPlayerGunRadian);
            // The sine is negated, so the y component of the direction has the opposite sign to
            // Utility.sinDeg for the same angle.
            float sin = -Utility.sinDeg(rotationPlayerGunRadian);

            boolean isCritical = isFlipped();
            // The bullet's rotation is the aim angle turned by 180 and then normalized, so an aim
            // of 0 passes normalizeAngle(180).
            float rotaionBullet = Utility.normalizeAngle(180 + rotationPlayerGunRadian);

            float offsetX = 0;
            // The spawn point moves only at exact axis angles. At 0 or 180, y moves by -10. At 90,
            // x moves by -dir*10, so dir 1 gives -10. At 270, x moves by dir*10. Any other angle
            // uses the shoot point unchanged.
            float offsetY = (rotationPlayerGunRadian == 0 || rotationPlayerGunRadian == 180)?-10:0;
            if(rotationPlayerGunRadian == 90)offsetX = -dir*10;
            else if(rotationPlayerGunRadian == 270)offsetX = dir*10;

            // Damage is criticalDamage when isFlipped() is true and damage otherwise, multiplied
            // by damageScale. The draw order is one above the player's.
            bulletData.set(gunShootPointX+offsetX, gunShootPointY+offsetY, cos, sin,1.0f, 1.0f , rotaionBullet, ((isCritical)? criticalDamage: damage) * damageScale, isCritical, ViewGameplay.player.drawOrder +1);

            HomingBullet.spawn(bulletData);

            SoundManager.playSimple(217, false);

        } else if (ammoInClip == 0) {
            // This is reached only when the clip is exactly zero on entry. The shot that spends
            // the last round does not call onEmpty; the next call does.
            onEmpty();
        }
    }
}
