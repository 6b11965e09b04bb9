/*
 * Shop entry for guns and melee weapons. It maps an upgrade name to the gun singleton and to the
 * bullet pool that gun needs, and resets the static state of the listed gun classes in one call.
 * It keeps a damage figure in minValue, which populate and upgrade recompute from current level
 * values. Reset disables the entry and finish re-enables it. In test builds the build cost is
 * folded into component 1.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.guns.AlienGun;
import com.taltavik.newgameproject.player.guns.BlobShotGun;
import com.taltavik.newgameproject.player.guns.BouncyGun;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GatlingGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HandGun1;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.KnifeGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.LasershotGun;
import com.taltavik.newgameproject.player.guns.MachineGun1;
import com.taltavik.newgameproject.player.guns.NinjaBladeGun;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun1;
import com.taltavik.newgameproject.player.guns.SuperMachineGun;
import com.taltavik.newgameproject.player.guns.SuperWideGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.platform.ArrayList;

public class GunAndMeleeItems extends Information{
    /**
     * A multiplier in computeDamage. populate reads it from globalInfo and uses 1 when it is
     * absent; before populate it is 0.
     */
    public float fireRate;

    public GunAndMeleeItems(String name, int type) {
        super(name, type);
    }

    /**
     * Calls the static reset of each listed gun class in turn; no name matching is involved.
     */
    public static void initGunPools(){
        AlienGun.resetStatic();
        BlobShotGun.resetStatic();
        BouncyGun.resetStatic();
        FireGun.resetStatic();
        Gun.resetStatic();
        GrenadeLauncher.resetStatic();
        Gun.resetStatic();
        HammerGun.resetStatic();
        HandGun1.resetStatic();
        HomingGun.resetStatics();
        KnifeGun.resetStatics();
        LaserGun.resetStatics();
        LasershotGun.resetStatics();
        NinjaBladeGun.resetStatics();
        Gun.resetStatic();
        SuperMachineGun.resetStatics();
        SuperWideGun.resetStatics();
        ThunderGun.resetStatics();
        MachineGun1.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        RocketLauncher1.resetStatics();
        ShotGun1.resetStatics();
        WeaponX.resetStatics();
        WideGun.resetStatics();
        SuperWideGun.resetStatics();
    }

    /**
     * Names match case-insensitively and only the names listed resolve. Any other name returns
     * null, so callers must check the result.
     */
    public static Gun getGunByName(String upgName){
        if(upgName.equalsIgnoreCase("bouncyGun")){
            return BouncyGun.getInstance();
        } else if(upgName.equalsIgnoreCase("fireGun")){
            return FireGun.getInstance();
        } else if(upgName.equalsIgnoreCase("grenadeLauncher")){
            return GrenadeLauncher.getInstance();
        } else if(upgName.equalsIgnoreCase("hammerGun")){
            return HammerGun.getInstance();
        } else if(upgName.equalsIgnoreCase("homingGun")){
            return HomingGun.getInstance();
        } else if(upgName.equalsIgnoreCase("laserGun")){
            return LaserGun.getInstance();
        } else if(upgName.equalsIgnoreCase("gatlingGun")){
            return GatlingGun.getInstance();
        } else if(upgName.equalsIgnoreCase("thunderGun")){
            return ThunderGun.getInstance();
        } else if(upgName.equalsIgnoreCase("machineGun1")){
            return MachineGun1.getInstance();
        } else if(upgName.equalsIgnoreCase("rocketLauncher1")){
            return RocketLauncher1.getInstance();
        } else if(upgName.equalsIgnoreCase("shotGun1")){
            return ShotGun1.getInstance();
        } else if(upgName.equalsIgnoreCase("weaponX")){
            return WeaponX.getInstance();
        } else if(upgName.equalsIgnoreCase("wideGun")){
            return WideGun.getInstance();
        } else if(upgName.equalsIgnoreCase("superWideGun")){
            return SuperWideGun.getInstance();
        } else if(upgName.equalsIgnoreCase("alienGun")){
            return AlienGun.getInstance();
        } else if(upgName.equalsIgnoreCase("plasmaGun")){
                return PlasmaGun.getInstance();
        } else if(upgName.equalsIgnoreCase("nuclearBlaster")){
            return NuclearBlaster.getInstance();
        } else if(upgName.equalsIgnoreCase("handGun1")){
            return HandGun1.getInstance();
        }
        return null;
    }

    /**
     * Takes the same names as getGunByName, but laserGun, gatlingGun and thunderGun start no pool
     * here, and superWideGun shares the wide-gun pool. Unknown names do nothing.
     */
    public static void initPoolByName(String upgName){
        if(upgName.equalsIgnoreCase("bouncyGun")){
            Bullet.initBouncyBulletPool();
        } else if(upgName.equalsIgnoreCase("fireGun")){
            Bullet.initPlayerFireGunBulletPool();
        } else if(upgName.equalsIgnoreCase("grenadeLauncher")){
            Bullet.initGrenadePool();
        } else if(upgName.equalsIgnoreCase("hammerGun")){
            Bullet.initHammerBulletPool();
        } else if(upgName.equalsIgnoreCase("homingGun")){
            Bullet.initHomingBulletPool();
        } else if(upgName.equalsIgnoreCase("machineGun1")){
            Bullet.initPlayerMachineGunBulletPool();
        } else if(upgName.equalsIgnoreCase("rocketLauncher1")){
            Bullet.initRocketPool();
        } else if(upgName.equalsIgnoreCase("shotGun1")){
            Bullet.initShotGunBulletPool();
        } else if(upgName.equalsIgnoreCase("weaponX")){
            Bullet.initWeaponXBulletPool();
        } else if(upgName.equalsIgnoreCase("wideGun")){
            Bullet.initWideGunBulletPool();
        } else if(upgName.equalsIgnoreCase("superWideGun")){
            Bullet.initWideGunBulletPool();
        } else if(upgName.equalsIgnoreCase("alienGun")){
            Bullet.initAlienBulletPool();
        } else if(upgName.equalsIgnoreCase("plasmaGun")){
            Bullet.initPlasmaGunPool();
        } else if(upgName.equalsIgnoreCase("nuclearBlaster")){
            Bullet.initNuclearBlasterPool();
        } else if(upgName.equalsIgnoreCase("handGun1")){
            Bullet.initPlayerPistolPool();
        }
    }


    @Override
    public void upgrade(int levelID, String itemName) {
        // Damage depends on level values, so it is recomputed after the parent advances the level.
        super.upgrade(levelID, itemName);
        computeDamage();
    }

    @Override
    public void onReset() {
        // Paired with onFinish: the entry stays disabled between a reset and the next finish.
        disabled = true;
    }

    @Override
    public void onFinish() {
        disabled = false;
    }

    @Override
    public ArrayList getItems() {
        // Weapons list the shared reserved items, whereas CharacterItems lists the staged ones.
        return InformationCenter.reservedItems;
    }

    @Override
    public int getStatusCode(int levelID, int slotID, int itemType){
        // The caller's itemType is replaced with this entry's own type before the parent check.
        itemType = this.itemType;
        return super.getStatusCode(levelID, slotID, itemType);
    }

    @Override
    public void savePurchased() {
        // currentParts is set to maxParts first, so the parent's record sees the full count.
        currentParts = maxParts;
        super.savePurchased();
    }

    @Override
    public void populate(JsonValue itemInfo, int levelNo, JsonValue globalInfo) {
        super.populate(itemInfo, levelNo, globalInfo);
        // Moves the build cost into component 1 (taking 0, then 2, when 1 is zero) and zeroes
        // components 0 and 2; e.g. 0,0,40 becomes 0,40,0.
        if(Game.isTestBuild){
            float[] alc = buildCost.values;
            if(alc[1] == 0) alc[1] = alc[0];
            if(alc[1] == 0) alc[1] = alc[2];
            alc[0] = 0; alc[2] = 0;
        }
        if(globalInfo.has("fireRate")){
            fireRate = Float.parseFloat(globalInfo.getString("fireRate"));
        }else fireRate = 1;
        // fireRate is set just above, so this call always uses the configured rate.
        computeDamage();
    }

    /**
     * Empty override: weapons skip the parent's cached-info loading.
     */
    @Override
    public void loadCachedInfo() {
    }

    /**
     * Damage is the current value for key 2 (type 8) or key 4 (other types), times the value for
     * key 0, times 10, times fireRate. It is kept as a float in minValue and returned truncated;
     * e.g. 3 × 2 × 10 × 1.5 = 90. Each value must parse as a float, or NumberFormatException is
     * thrown.
     */
    public int computeDamage(){
        if(itemType == 8){
            minValue = Float.parseFloat(getCurrentLevelName(2)) * Float.parseFloat(getCurrentLevelName(0)) * 10 * fireRate;
        } else {
            minValue = Float.parseFloat(getCurrentLevelName(4)) * Float.parseFloat(getCurrentLevelName(0)) * 10 * fireRate;
        }

        return (int) minValue;
    }
}
