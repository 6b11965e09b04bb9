/*
 * Abstract base for player guns: it holds each gun's ammo counts, damage stats, bullet template
 * and fire sound, plus the static config that all guns share. The constructor first loads the gun
 * config file into the static gunConfig, if it is not already loaded, and reads per-gun overrides
 * and effect ids from it. Subclasses then set category and call loadStats, which pulls damage,
 * clip and rate values from InformationCenter. shoot passes straight to the subclass fire, and the
 * subclass fire methods call onEmpty, which either starts a reload or removes the gun.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundEventListener;

public abstract class Gun implements SoundEventListener {
    public static int TYPE_PRIMARY = 1;
    public static int TYPE_SPECIAL = 2;
    /**
     * Loaded once by loadConfig and shared by every gun. disposeAll and resetStatic set it to
     * null, so the next gun that is constructed reloads it.
     */
    public static DictionaryKeyValue gunConfig;
    public static float cooldownTier3;
    public static float cooldownDefault;
    public static float cooldownTier2;
    public static float cooldownTier4;
    public static float cooldownTier5;
    public int category;
    public float speedMultiplier = 1.0f;
    public BulletData bulletData;
    public Bitmap icon;
    public float fireRate;
    public int id;
    public int gunType;
    public boolean isAvailable;
    public String backSprite;
    public String abilityName;
    public float damage;
    public int clipSize;
    public int ammoInClip;
    public int ammoReserve;
    public int maxReserve;
    public int vfxId;
    public float criticalDamage;
    public String configKey;
    public ArrayList spawners;
    public int burstCount;
    public ArrayList powerUpSpawners;
    public Sound fireSound;
    public String name;
    public float fireCooldown;
    public long lastSoundTime;
    public boolean keepsAmmo;
    public boolean isDisposing=false;

    public Gun(int id, String name, int clipSize, String abilityName, String backSprite, int gunType) {
        // This must run first, because the clipSize override and the effect lookups below read
        // gunConfig.
        loadConfig();
        this.id = id;
        this.name = name;
        // The key is the lowercased name, so GatlingGun reads gatlinggun. When the key is absent
        // the constructor argument is used. The loadStats call in a subclass later overwrites this
        // value.
        this.clipSize = Integer.parseInt((String) gunConfig.getOrDefault(name.toLowerCase(), "" + clipSize));
        this.abilityName = abilityName;
        this.backSprite = backSprite;
        bulletData = new BulletData();
        // Each effect entry is optional and keyed by the gun name plus a suffix. The names are
        // stored as hashes from PlatformService.hashString.
        String vfx = (String) gunConfig.get(name + "VFX"); if(vfx!=null) this.vfxId=PlatformService.hashString(vfx);
        String bulletAnim = (String) gunConfig.get(name + "BulletAnim"); if(bulletAnim!=null) this.bulletData.bulletState=PlatformService.hashString(bulletAnim);
        String bulletCriticalAnim = (String) gunConfig.get(name + "BulletCriticalAnim"); if(bulletCriticalAnim!=null) this.bulletData.criticalAnimState=PlatformService.hashString(bulletCriticalAnim);
        String bulletCriticalVfx = (String) gunConfig.get(name + "CriticalImpactVFX"); if(bulletCriticalVfx!=null) this.bulletData.criticalImpactVFX = bulletCriticalVfx.equals("---")?0:PlatformService.hashString(bulletCriticalVfx);
        String bulletRegularVfx = (String) gunConfig.get(name + "ImpactVFX"); if(bulletRegularVfx!=null) this.bulletData.impactVFXData= VFXData.parse(bulletRegularVfx);
        this.gunType = gunType;
        powerUpSpawners=new ArrayList();
    }

    public static void disposeAll() {
        gunConfig = null;
    }

    public static void resetStatic() {
        TYPE_PRIMARY = 1;
        TYPE_SPECIAL = 2;
        gunConfig = null;
    }

    public static void equipGun(Gun newGun) {
        newGun.clipSize = -1;
        newGun.ammoInClip = -1;
        PlayerInventory.defaultGun = newGun;
    }

    @Override
    public void onSoundStopped() {

    }
    public void dispose(){
        if(isDisposing) return;
        isDisposing=true;
        // isDisposing blocks reentry while the bullet data is released. bulletData is null
        // afterwards, and every fire path calls bulletData.set.
        if(bulletData!=null)bulletData.deallocate();
        bulletData=null;
        isDisposing=false;
    }

    public abstract void fire(float angle, int buttonId, float xPos, float yPos, float timeMultiplier, PlayerShootInfo playerShootInfo);

    public void shoot(float angle, int buttonId, float xPos, float yPos, float timeMultiplier, PlayerShootInfo playerShootInfo) {
        fire(angle, buttonId, xPos, yPos, timeMultiplier, playerShootInfo);
    }

    public boolean isFlipped() {
        return false;
    }

    public abstract void onSwitchedIn(Gun gun);

    public abstract void onSwitchedOut(Gun gun);

    public void loadConfig() {
        if (gunConfig != null) return;
        // Cooldowns are in seconds, so 200 ms becomes 0.2. They are set only while gunConfig is
        // still null.
        cooldownTier3 = 200f / 1000f;
        cooldownDefault = 150f / 1000f;
        cooldownTier2 = 100f / 1000f;
        cooldownTier4 = 100f / 1000f;
        cooldownTier5 = 150f / 1000f;
        gunConfig = LoadResources.loadConfigMap("Configs/GameObjects/Player/GunConfig.csv");
    }

    public void onEmpty() {
        // Category 2 guns play sound 205 and all others play 204. A reserve of exactly 0 removes
        // the gun from the inventory as a temporary gun; any other reserve, including -1, starts a
        // reload on the player.
        if (category == 2) SoundManager.playSimple(205, false);
        else SoundManager.playSimple(204, false);
        if (ammoReserve == 0) PlayerInventory.removeTemporaryGun(this);
        else ViewGameplay.player.startReload(true);
    }

    public void onEquip() {
        applyAmmoRules();
        // The ammo rules run first so that a refill copies an unlimited maxReserve into
        // ammoReserve.
        if (!keepsAmmo) refillAmmo();
        // Spawners are rebuilt only on map type 101. The player's power-up spawners for this gun
        // name are kept when their parent attribute contains player, ignoring case. An empty
        // result sets spawners to null, so guns with a direct bullet path fall back to it.
        if (PolygonMap.getInstance().mapType == 101) {
            powerUpSpawners.clear();
            ArrayList newPlayerSpawners = PowerUps.replaceBulletSpawners(ViewGameplay.player, this.name);
            for (int i = 0; newPlayerSpawners != null && i < newPlayerSpawners.count(); i++) {
                BulletSpawner spawner = (BulletSpawner) newPlayerSpawners.get(i);
                String lowerParent = spawner.entityMapInfo.attributes.get("parent");
                if (lowerParent != null && lowerParent.toLowerCase().contains("player")) {
                    powerUpSpawners.add(spawner);
                }
            }
            if (powerUpSpawners.count() >= 1) {
                spawners = powerUpSpawners;
            } else spawners = null;
        }
    }

    public void onHolster() {

    }

    public void playFireSound() {
        if (fireSound != null && PlayerProfile.isSfxOn()) {
            // The sound loops when the cooldown in milliseconds is shorter than its duration: a
            // cooldown of 0.1 becomes 100, so a duration of 300 loops. A sound that is already
            // playing is not restarted, but lastSoundTime is still updated.
            boolean isLoop = (fireCooldown * 1000) < fireSound.getDuration();
            lastSoundTime = System.currentTimeMillis();
            if (!fireSound.playing) {
                fireSound.play(isLoop);
            }
        }
    }

    public void reload() {
        // a reserve of -1 means unlimited ammo
        if (ammoReserve == -1) {
            ammoInClip = clipSize;
            return;
        }
        // Example: clipSize 30, 25 in the clip and a reserve of 3 means 5 are short. That is
        // capped to 3, which leaves 28 in the clip and a reserve of 0.
        int ammoShort = clipSize - ammoInClip;
        if (ammoShort > ammoReserve) ammoShort = ammoReserve;
        ammoReserve -= ammoShort;
        ammoInClip += ammoShort;

    }

    public boolean hasAmmo() {
        // Returns true when the clip is below full and, unless the reserve is unlimited, some
        // reserve is left to load into it.
        if (maxReserve == -1) return ammoInClip < clipSize;
        else return ammoInClip < clipSize && ammoReserve > 0;
    }

    public void refillAmmo() {
        ammoReserve = maxReserve;
        ammoInClip = clipSize;
    }

    public final void applyAmmoRules() {
        // the selected gun, or the pistol when none is selected, gets unlimited reserve ammo
        if (PlayerAbilitiesAndGuns.getSelectedGun() == null) {
            if (abilityName.contains("pistol")) {
                ammoReserve = -1;
                maxReserve = -1;
            }
            return;
        }
        if (PlayerAbilitiesAndGuns.getSelectedGun().equals(abilityName)) {
            ammoReserve = -1;
            maxReserve = -1;
        }
    }

    public void loadStats(String configName) {
        // With no mode, mode 1001 or a boss fight, values are read with getItemDescription; every
        // other mode reads getItemLabel with a third argument of 0. The field indexes are 0
        // damage, 1 clip size, 2 fireRate, 3 speedMultiplier and 4 critical percent.
        if(LevelInfo.currentMode == null || LevelInfo.currentMode.modeId == 1001 || LevelInfo.currentMode.bossFight) {
            configKey = configName;
            damage = Float.parseFloat(InformationCenter.getItemDescription(0, configName));
            clipSize = Math.round(Float.parseFloat(InformationCenter.getItemDescription(1, configName)));
            // The critical value is a percentage of damage: damage 10 with 150 gives 15.
            criticalDamage = (damage * Float.parseFloat(InformationCenter.getItemDescription(4, configName))) / 100;
            speedMultiplier = Float.parseFloat(InformationCenter.getItemDescription(3, configName));
            ammoInClip = clipSize;
            fireCooldown = getCooldown();
            fireRate = Float.parseFloat(InformationCenter.getItemDescription(2, configName));
        }
        else
        {
            configKey = configName;
            damage = Float.parseFloat(InformationCenter.getItemLabel(0, configName, 0));
            clipSize = Math.round(Float.parseFloat(InformationCenter.getItemLabel(1, configName, 0)));
            criticalDamage = (damage * Float.parseFloat(InformationCenter.getItemLabel(4, configName, 0))) / 100;
            speedMultiplier = Float.parseFloat(InformationCenter.getItemLabel(3, configName, 0));
            ammoInClip = clipSize;
            fireCooldown = getCooldown();
            fireRate = Float.parseFloat(InformationCenter.getItemLabel(2, configName, 0));
        }
        maxReserve = InformationCenter.getItem(configName).reserveBullets;
        ammoReserve = maxReserve;
        burstCount=InformationCenter.getItem(configName).burstCount;
        // This runs last so that an unlimited reserve replaces the item's reserveBullets.
        applyAmmoRules();
    }

    public final float getCooldown() {
        // Category 3 gives 0.2 s, categories 2 and 4 give 0.1, category 5 gives 0.15, and any
        // other value, including an unset 0, gives cooldownDefault.
        if (category == 3) return cooldownTier3;
        if (category == 2) return cooldownTier2;
        if (category == 4) return cooldownTier4;
        if (category == 5) return cooldownTier5;
        return cooldownDefault;
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + this.name + "]";
    }

    public void onUpdate() {}

    public void stopFireSound() {
        if (fireSound == null) return;
        // Exceptions from stopping the sound are printed and swallowed, so callers carry on.
        try {
            fireSound.stopAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopFadingSound(){
        if(fireSound==null || lastSoundTime == 0) return;

        long soundStoppedAt = System.currentTimeMillis() - lastSoundTime;

        int duration = fireSound.getDuration();

        // A sound shorter than 500 that still has more than 16 left to play is allowed to finish.
        // Example: a duration of 300 with 100 elapsed gives 116 < 300, so it keeps playing; at 290
        // elapsed it is stopped. A sound with duration 800 is always stopped.
        if(soundStoppedAt + 16 < duration && duration < 500) return;

        if(fireSound.playing)fireSound.stopAll();
    }
}
