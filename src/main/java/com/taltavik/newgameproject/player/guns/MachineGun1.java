/*
 * Concrete machine gun with ID 18, a 200-round clip and stats key machineGun1, kept as one
 * instance built lazily. It reuses MachineGun.fire and adds the empty check after it. unloadConfig
 * disposes and clears the instance; resetStatics only clears it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.player.PlayerShootInfo;

public class MachineGun1 extends MachineGun{

    public static Gun instance = null;


    public MachineGun1(int index, String name, int maxAmmo, String spineString, String iconName) {
        super(index, name, maxAmmo,spineString,iconName,Gun.TYPE_PRIMARY);
        loadStats("machineGun1");

    }
    public static void unloadConfig(){
        if(instance != null)instance.dispose();
        instance = null;
    }

    /**
     * A separate flag from the parent's refreshing. A call nested inside this dispose returns
     * here, before it reaches MachineGun.dispose.
     */
    public boolean refreshing2 = false;
    @Override
    public void dispose(){
        if(refreshing2)return;
        refreshing2 = true;

        super.dispose();

        refreshing2 = false;
    }
    public static void resetStatics(){
        instance = null;
    }

    public static Gun getInstance() {
        if (instance == null) {
            instance = new MachineGun1(18, "MachineGun1", 200,"machineGun", "machineGunBack");
        }
        return instance;
    }


    @Override
    public void fire(float rotationPlayerGunRadian, int dir, float gunShootPointX , float gunShootPointY,float damageScale, PlayerShootInfo shootInfo) {
        super.fire(rotationPlayerGunRadian,dir,gunShootPointX,gunShootPointY,damageScale,shootInfo);

        // Runs after super.fire, so the shot that spends the last round calls onEmpty straight
        // away. The <= also catches a count that is already below zero.
        if (ammoInClip <= 0) {
            onEmpty();
        }
    }
}
