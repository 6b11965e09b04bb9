/*
 * Defines the one knife weapon. getInstance creates it lazily with ID 49 and a 20-round clip, and
 * the constructor also registers sound 381 from a knife audio file. Each fire call spends one
 * round. Then either every attached BulletSpawner sets up the shot, or, when there are no
 * spawners, the gun builds one PlayerCustomBullet aimed at the player's aim point and plays sound
 * 203. resetStatics drops the shared reference without disposing it. The refreshing flag makes
 * dispose ignore calls nested inside super.dispose.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class KnifeGun extends Gun{

    public static Gun instance = null;


    public KnifeGun(int uniqueID, String name, int ammoInClip, String spineFilePath, String iconName) {
        super(uniqueID, name, ammoInClip, spineFilePath, iconName, Gun.TYPE_PRIMARY);
        category = 5;

        loadStats("knifeGun");
        // The sound is registered in the constructor, so it is loaded as soon as getInstance first
        // builds the gun.
        SoundManager.loadSound(381, "audio/player/guns/SpecialGuns/knife.ogg");

    }
    /**
     * True only while dispose is running super.dispose.
     */
    public boolean refreshing = false;

    @Override
    public void dispose() {
        if (refreshing) return;
        refreshing = true;

        super.dispose();

        refreshing = false;
    }
    public static void resetStatics(){
        instance = null;
    }
    public static Gun getInstance() {
        if (instance == null) {
            instance = new KnifeGun(49, "Knife", 20, "knive", "kniveBAck");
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

            // When spawners is set, the spawners handle the whole shot, and no sound is played
            // here. The fallback runs only when spawners is null, so an empty non-null list spends
            // a round and fires nothing.
            if(spawners != null){
                for(int i =  0; i <spawners.count();i++)
                    ((BulletSpawner)spawners.get(i)).setupPlayerShot(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);
            }else {
                float cos = Utility.cosDeg(rotationPlayerGunRadian);
                float sin = -Utility.sinDeg(rotationPlayerGunRadian);

                // A critical hit depends only on isFlipped(). For example, a criticalDamage of 40
                // with a damageScale of 1.5 gives 60.
                boolean isCritical = isFlipped();
                bulletData.set(gunShootPointX, gunShootPointY, cos, sin, 1.0f, 1.0f, rotationPlayerGunRadian, ((isCritical) ? criticalDamage : damage) * damageScale, isCritical, ViewGameplay.player.drawOrder + 1);
                // The shared bulletData also carries the gun's burstCount and the aim point read
                // from shootInfo, so shootInfo must be non-null on this path.
                bulletData.burstCount = burstCount;
                bulletData.targetX = shootInfo.aimX;
                bulletData.targetY = shootInfo.aimY;
                PlayerCustomBullet.generateBullet(bulletData);
                SoundManager.playSimple(203, false);
            }

        } else if (ammoInClip == 0) {
            // Runs only when the clip was already at zero on entry. With 1 round left, a call
            // fires and leaves 0, and only the following call reaches onEmpty.
            onEmpty();
        }
    }


}
