/*
 * Runs a collectible pickup that hovers across the screen, drifts, sits in a box, bounces inside
 * the camera view or falls under gravity, picking its behaviour from a shared CSV config plus
 * per-entity map attributes. The static maps translate an object name such as "PowerUpShotGun"
 * into an internal name such as "shotGun", which then selects the skin attachment, the animation
 * state and the effect. initMaps must run before any pickup is built, because initAnimation reads
 * internalNameByObjectName. Contact with an entity of ID 100, or event 619, applies the effect:
 * guns go to the inventory, drones spawn, health, lives and reloads act on the player, and
 * abilities fly to their ability button before removing themselves. Ad pickups first need a
 * rewarded video, then spawn a replacement pickup. Timed pickups run lifeTimer, then blinkTimer,
 * then are removed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.GUI.GameplayAbilityButtons;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HudGoalInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.AlienGun;
import com.taltavik.newgameproject.player.guns.BlobShotGun;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.HammerGun;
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
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Implements AdEventListener so that collectWithAdOrRemove can pass this pickup to the rewarded
 * video; exactly one of the three ad callbacks then removes it, with or without a replacement.
 */
public class PowerUps extends GameObject implements AdEventListener {
    /**
     * Names that isPowerUpName tests against, ignoring case and by containment, so a suffixed map
     * name such as "PowerUpHealth.37" still matches "PowerUpHealth".
     */
    public static final String[] allPowerUpNames = {"PowerUpGatlingGun", "PowerUpKnives", "PowerUpNinjaBlades", "PowerUpLifeUp",
            "PowerUpPlasmaGun", "PowerUpMachineGun", "PowerUpRefillCrate", "PowerUpRocketLauncher",
            "PowerUpShotGun", "PowerUpNuclearBlaster", "PowerUpHammerGun", "PowerUpLaserGun",
            "PowerUpFireGun", "PowerUpThunderGun",
            "PowerUpWeaponX", "PowerUpWideGun", "PowerUpBlobShotGun",
            "PowerUpSuperMachineGun", "PowerUpLaserShotGun", "PowerUpProtonGun", "PowerUpHealth",
            "PowerUpShield", "PowerWatchAd", "PowerUpAdrenaline",
            "PowerUpAirstrike", "PowerUpSlowMo"};
    /**
     * Pool for pickRandomPowerUp: guns and health only, with no abilities, drones, knives, ninja
     * blades, life up or refill crate, so random and ad-replacement pickups never become these
     * types.
     */
    public static final String[] randomPickableNames =
            {
                    "PowerUpPlasmaGun", "PowerUpMachineGun",
                    "PowerUpRocketLauncher", "PowerUpShotGun", "PowerUpNuclearBlaster",
                    "PowerUpHammerGun", "PowerUpLaserGun", "PowerUpFireGun", "PowerUpThunderGun", "PowerUpWeaponX", "PowerUpWideGun", "PowerUpBlobShotGun", "PowerUpSuperMachineGun", "PowerUpLaserShotGun", "PowerUpProtonGun", "PowerUpHealth"
            };
    /**
     * Loaded lazily by the first createTimers call and shared by every instance; getConfigValue
     * falls back to it for any key the entity's own attributes lack. _deallocateStatic releases it
     * and sets it to null, so the next pickup loads it again.
     */
    public static ConfigrationAttributes sharedConfig;
    /**
     * Object name to internal name, for example "PowerUpBlobShotGun" to "blobshot". It stays null
     * until initMaps runs, and configureType and setTypeFromName call get on it directly.
     */
    public static DictionaryKeyValue internalNameByObjectName;
    /**
     * Reverse of internalNameByObjectName, built by iterating its keys in initMaps; every internal
     * name there is distinct, so each one maps back to exactly one object name.
     */
    public static DictionaryKeyValue objectNameByInternalName;
    /**
     * Object name to text shown to the player; it is built only by initDisplayNames.
     */
    public static DictionaryKeyValue displayNameByObjectName;
    /**
     * Internal name to starting ammo or uses; it is created in initMaps before initAmmoCounts
     * fills it, so initAmmoCounts called alone would write into null.
     */
    public static DictionaryKeyValue ammoCounts = null;
    /**
     * Skeleton slot whose attachment setAnimationSkin swaps to the attachment named by
     * powerUpName; _initStatic restores this default.
     */
    public static String skinSlotName = "pickUps";
    /**
     * Off-screen grace timer: checkForRemove starts it only when the pickup is outside the paint
     * rectangle during an active wave, and removes the pickup when it expires.
     */
    public Timer removeTimer;
    /**
     * Set on the first paint; until then the pickup is neither removed for leaving the screen in
     * checkForRemove nor removed on sleep in onSleep.
     */
    public boolean wasPainted;
    /**
     * Read from config in loadConfig; when true, initialize creates the tutorial hand that update
     * moves with the pickup.
     */
    public boolean showHandTutorial;
    public TutorialHand tutorialHand;
    /**
     * World coordinates of the target ability button, recomputed each update from its screen
     * position, so the target follows the camera.
     */
    public float flyTargetX;
    public float flyTargetY;
    /**
     * Set by activateTimedAbility; while true, update moves only toward the button and event 619
     * is ignored.
     */
    public boolean flyingToAbilityButton;
    public GameplayAbilityButtons abilityButtons;
    /**
     * Lerp factor for the flight to the ability button; it starts at 0 and grows by 0.001 each
     * update, so the pickup speeds up as it closes in.
     */
    public float flyProgress;
    /**
     * Object name without its numeric suffix, for example "PowerUpSlowMo"; used for the debug
     * label and passed to incrementBuyCount on arrival at the button.
     */
    public String powerUpType;

    /**
     * Runs only for removeOnTimer pickups; it starts on the first playAnimationState or on
     * landing, and on expiry hands over to blinkTimer.
     */
    public Timer lifeTimer;
    public boolean removeOnTimer;//If this is true then lifetimer and blinkTimer will be used, other wise not
    /**
     * When true and gravity is non-zero, update bounces the pickup inside the camera view instead
     * of simulating ground contact.
     */
    public boolean moveInScreen;
    /**
     * Started by updateLifeTimer when lifeTimer expires; while it runs, paint flickers the
     * skeleton, and its expiry removes the pickup.
     */
    public Timer blinkTimer;
    /**
     * Slot and attachment kept so the shadow can be cleared under a parachute and restored each
     * landed frame.
     */
    public Slot shadowSlot;
    public Attachment shadowAttachment;

    /**
     * True for pickups created through spawnPowerUp; it skips hover flight and the off-screen
     * start in onAwake, and enables updateCollisionLayer.
     */
    public boolean spawnedByAbility;

    //Flying
    public boolean isFlying;
    /**
     * Horizontal distance moved per update while flying; its sign decides which side of the view
     * onAwake starts the pickup on, and releaseFromFlight reuses it as a diagonal bounce velocity.
     */
    public float flySpeed;

    /**
     * Flight stuff
     */
    public boolean isReleased;
    /**
     * Starts playing in createTimers but is polled only while isReleased is true, through
     * checkReleaseTimer on landed frames.
     */
    public Timer releaseTimer;

    /**
     * Set by releaseFromFlight when a flying pickup jumps out and cleared on landing; while set,
     * checkForRemove does not remove it off screen.
     */
    public boolean isLaunched;

    //Animation
    public int idleAnimationIndex;
    /**
     * The state played when a pickup leaves its idle state: FLYING_RELEASE for flying pickups,
     * BOX_OPEN for boxes. animationStateComplete follows it with the type animation.
     */
    public int activeAnimationIndex;
    /**
     * Animation state for this pickup's type, set by configureType from the object name; it stays
     * 0 for names the switch does not list.
     */
    public int typeConstant;
    /**
     * The "FlyingPowerUp/body" slot that applyTint colours; null when the skeleton lacks that
     * slot, in which case tinting is skipped.
     */
    public Slot bodySlot;
    /**
     * Internal name such as "shotGun"; it drives the applyPowerUpEffect switch, the skin
     * attachment name, the ability button lookup and the "text/" attachment of the pickup effect.
     */
    public String powerUpName;

    // Random type
    public boolean pickRandomType;

    // Ad Power Up
    public boolean isAdPowerUp;
    /**
     * Object name of the pickup spawned after a successful or skipped ad; chosen in loadConfig
     * from the powerUpList attribute or from pickRandomPowerUp.
     */
    public String adReplacementName;
    /**
     * Toggled by events 606 and 607; off-screen removal in checkForRemove happens only while it is
     * true.
     */
    public boolean isWaveActive;
    /**
     * Guards _deallocateClass against re-entry while it runs; it is reset afterwards so a later
     * call runs again.
     */
    public boolean isDisposing = false;

    /**
     * Map-placed pickups take this path, so spawnedByAbility stays false.
     */
    public PowerUps(EntityMapInfo mapInfo) {
        this(mapInfo, false);
    }

    /**
     * initialize completes all config, timers and animation setup before the spawn flag is
     * applied, because neither of them reads spawnedByAbility.
     */
    public PowerUps(EntityMapInfo mapInfo, boolean justScreenGibPos) {
        super(112, mapInfo);
        initialize();

        if (justScreenGibPos) {
            // A spawned pickup starts with an upward jump, negative y being upward, as in
            // updateCollisionLayer; the skin is set at once so the type shows before any animation
            // event fires.
            velocity.y = -jumpSpeedY;
            setAnimationSkin();
        }

        this.spawnedByAbility = justScreenGibPos;

    }

    /**
     * Sets only powerUpName; configureType repeats this lookup and also sets typeConstant.
     */
    public final void setTypeFromName(String name) {
        powerUpName = ((String) internalNameByObjectName.get(name));
    }

    /**
     * Expects an object name without suffix, for example "PowerUpMachineGun"; a name the switch
     * does not list leaves typeConstant as it was. MachineGun and Airstrike also prepare the
     * player machine-gun bullet pool.
     */
    public final void configureType(String name) {
        powerUpName = ((String) internalNameByObjectName.get(name));
        switch (name) {
            case "PowerUpFireGun":
                typeConstant = Constants.POWER_UPS.FIRE_GUN;
                break;
            case "PowerUpThunderGun":
                typeConstant = Constants.POWER_UPS.THUNDER_GUN;
                break;
            case "PowerUpWeaponX":
                typeConstant = Constants.POWER_UPS.WEAPON_X;
                break;
            case "PowerUpWideGun":
                typeConstant = Constants.POWER_UPS.WIDE_GUN;
                break;
            case "PowerUpBlobShotGun":
                typeConstant = Constants.POWER_UPS.BLOB_SHOT_GUN;
                break;
            case "PowerUpLaserShotGun":
                typeConstant = Constants.POWER_UPS.LASER_SHOT_GUN;
                break;
            case "PowerUpSuperMachineGun":
                typeConstant = Constants.POWER_UPS.SUPER_MACHINE_GUN;
                break;
            case "PowerUpShield":
                typeConstant = Constants.POWER_UPS.SHIELD;
                break;
            case "PowerUpHealth":
                typeConstant = Constants.POWER_UPS.HEALTH;
                break;
            case "PowerUpPlasmaGun":
                typeConstant = Constants.POWER_UPS.PLASMA_GUN;
                break;
            case "PowerUpMachineGun":
                typeConstant = Constants.POWER_UPS.MACHINE_GUN;
                Bullet.initPlayerMachineGunBulletPool();
                break;
            case "PowerUpRefillCrate":
                typeConstant = Constants.POWER_UPS.REFILL_CRATE;
                break;
            case "PowerUpRocketLauncher":
                typeConstant = Constants.POWER_UPS.ROCKET_LAUNCHER;
                break;
            case "PowerUpShotGun":
                typeConstant = Constants.POWER_UPS.SHOT_GUN;
                break;
            case "PowerUpNuclearBlaster":
                typeConstant = Constants.POWER_UPS.NUCLEAR_BLASTER;
                break;
            case "PowerUpProtonGun":
                typeConstant = Constants.POWER_UPS.PROTON_GUN;
                break;
            case "PowerUpHammerGun":
                typeConstant = Constants.POWER_UPS.HAMMER_GUN;
                break;
            case "PowerUpLaserGun":
                typeConstant = Constants.POWER_UPS.LASER_GUN;
                break;
            case "PowerUpKnives":
                typeConstant = Constants.POWER_UPS.KNIVES;
                break;
            case "PowerUpNinjaBlades":
                typeConstant = Constants.POWER_UPS.NINJA_BLADES;
                break;
            case "PowerUpLifeUp":
                typeConstant = Constants.POWER_UPS.LIFE_UP;
                break;
            case "PowerUpSlowMo":
                typeConstant = Constants.POWER_UPS.SLOW_MO;
                break;
            case "PowerUpAirstrike":
                typeConstant = Constants.POWER_UPS.AIRSTRIKE;
                Bullet.initPlayerMachineGunBulletPool();
                break;
            case "PowerUpAdrenaline":
                typeConstant = Constants.POWER_UPS.ADRENALINE;
                break;
            case "PowerUpMGDrone":
                typeConstant = Constants.POWER_UPS.MG_DRONE;
                break;
            case "PowerUpChaserDrone":
                typeConstant = Constants.POWER_UPS.CHASER_DRONE;
                break;
            case "PowerUpHeavyDrone":
                typeConstant = Constants.POWER_UPS.HEAVY_DRONE;
                break;
        }
    }

    /**
     * Releases the shared config so the next createTimers reloads the CSV file.
     */
    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.release();
        sharedConfig = null;
    }

    /**
     * Resets static state on startup without releasing anything, which differs from
     * _deallocateStatic.
     */
    public static void _initStatic() {
        sharedConfig = null;
        skinSlotName = "pickUps";
    }

    /**
     * Replaces all three lookup maps on every call, so repeated calls rebuild them from scratch;
     * display names and ammo counts are filled last, after the forward and reverse name maps.
     */
    public static void initMaps() {
        internalNameByObjectName = new DictionaryKeyValue();
        objectNameByInternalName = new DictionaryKeyValue();
        ammoCounts = new DictionaryKeyValue();

        internalNameByObjectName.put("PowerUpPistol", "pistol");
        internalNameByObjectName.put("PowerUpBlobShotGun", "blobshot");
        internalNameByObjectName.put("PowerUpSuperMachineGun", "superMachineGun");
        internalNameByObjectName.put("PowerUpLaserShotGun", "lasershot");
        internalNameByObjectName.put("PowerUpHammerGun", "hammerGun");
        internalNameByObjectName.put("PowerUpWideGun", "wideGun");
        internalNameByObjectName.put("PowerUpLaserGun", "laserGun");
        internalNameByObjectName.put("PowerUpThunderGun", "thunderGun");
        internalNameByObjectName.put("PowerUpFireGun", "fireGun");
        internalNameByObjectName.put("PowerUpWeaponX", "weaponX");
        internalNameByObjectName.put("PowerUpSlowMo", "slowMo");
        internalNameByObjectName.put("PowerUpAdrenaline", "adrenaline");
        internalNameByObjectName.put("PowerUpAirstrike", "airStrike");

        internalNameByObjectName.put("PowerUpKnives", "knives");
        internalNameByObjectName.put("PowerUpNinjaBlades", "ninjaBlades");
        internalNameByObjectName.put("PowerUpShield", "shield");
        internalNameByObjectName.put("PowerUpLifeUp", "lifeUp");

        internalNameByObjectName.put("PowerUpPlasmaGun", "plasmaGun");
        internalNameByObjectName.put("PowerUpMachineGun", "machineGun");
        internalNameByObjectName.put("PowerUpRefillCrate", "refillCrate");
        internalNameByObjectName.put("PowerUpRocketLauncher", "rocketLauncher");
        internalNameByObjectName.put("PowerUpShotGun", "shotGun");
        internalNameByObjectName.put("PowerUpNuclearBlaster", "nuclearBlaster");
        internalNameByObjectName.put("PowerUpProtonGun", "protonGun");

        internalNameByObjectName.put("PowerUpMGDrone", "MGDrone");
        internalNameByObjectName.put("PowerUpChaserDrone", "chaserDrone");
        internalNameByObjectName.put("PowerUpHeavyDrone", "heavyDrone");

        internalNameByObjectName.put("PowerUpHealth", "health");

        // Builds the reverse map from the forward one, so adding an entry above keeps both in
        // step.
        Iterator iterator = internalNameByObjectName.keyIterator();
        while (iterator.moveNext()) {
            String key = (String) iterator.getCurrent();
            String value = (String) internalNameByObjectName.get(key);
            objectNameByInternalName.put(value, key);
        }

        initDisplayNames();
        initAmmoCounts();
    }

    /**
     * Keys are internal names; knives, ninjaBlades, refillCrate, health and the three drones have
     * no entry here.
     */
    public static void initAmmoCounts() {
        ammoCounts.put("pistol", 0);
        ammoCounts.put("blobshot", 450);
        ammoCounts.put("superMachineGun", 600);
        ammoCounts.put("lasershot", 350);
        ammoCounts.put("hammerGun", 400);
        ammoCounts.put("wideGun", 350);
        ammoCounts.put("laserGun", 350);
        ammoCounts.put("thunderGun", 400);
        ammoCounts.put("fireGun", 350);
        ammoCounts.put("weaponX", 1200);
        ammoCounts.put("slowMo", 40);
        ammoCounts.put("adrenaline", 20);
        ammoCounts.put("airStrike", 35);
        ammoCounts.put("shield", 20);
        ammoCounts.put("lifeUp", 25);
        ammoCounts.put("plasmaGun", 1200);
        ammoCounts.put("machineGun", 450);
        ammoCounts.put("rocketLauncher", 350);
        ammoCounts.put("shotGun", 400);
        ammoCounts.put("nuclearBlaster", 800);
        ammoCounts.put("protonGun", 300);
    }

    /**
     * Creates its own map, so it may also run without initMaps; keys are object names, not
     * internal names.
     */
    public static void initDisplayNames() {
        displayNameByObjectName = new DictionaryKeyValue();
        displayNameByObjectName.put("PowerUpPistol", "Pistol");
        displayNameByObjectName.put("PowerUpBlobShotGun", "Blob Shot");
        displayNameByObjectName.put("PowerUpSuperMachineGun", "Super Machine Gun");
        displayNameByObjectName.put("PowerUpLaserShotGun", "Laser-Shot Gun");
        displayNameByObjectName.put("PowerUpHammerGun", "Hammer Gun");
        displayNameByObjectName.put("PowerUpWideGun", "Wide Gun");
        displayNameByObjectName.put("PowerUpLaserGun", "Laser Gun");
        displayNameByObjectName.put("PowerUpThunderGun", "Thunder Gun");
        displayNameByObjectName.put("PowerUpFireGun", "Fire Gun");
        displayNameByObjectName.put("PowerUpWeaponX", "Weapon X");
        displayNameByObjectName.put("PowerUpSlowMo", "Slow Motion");
        displayNameByObjectName.put("PowerUpAdrenaline", "Adrenaline");
        displayNameByObjectName.put("PowerUpAirstrike", "Airstrike");

        displayNameByObjectName.put("PowerUpKnives", "Knives");
        displayNameByObjectName.put("PowerUpNinjaBlades", "Ninja Blades");
        displayNameByObjectName.put("PowerUpShield", "Shield");

        displayNameByObjectName.put("PowerUpLifeUp", "Life ONe Up");
        displayNameByObjectName.put("PowerUpPlasmaGun", "Omega Gun");
        displayNameByObjectName.put("PowerUpMachineGun", "Machine Gun");
        displayNameByObjectName.put("PowerUpRefillCrate", "Hammer Gun");
        displayNameByObjectName.put("PowerUpRocketLauncher", "Rocket Launcher");
        displayNameByObjectName.put("PowerUpShotGun", "Shot Gun");
        displayNameByObjectName.put("PowerUpNuclearBlaster", "Nuclear Blaster");
        displayNameByObjectName.put("PowerUpProtonGun", "Proton Gun");

        displayNameByObjectName.put("PowerUpMGDrone", "MG Gun");
        displayNameByObjectName.put("PowerUpChaserDrone", "Chaser Drone");
        displayNameByObjectName.put("PowerUpHeavyDrone", "Heavy Drone");

        displayNameByObjectName.put("PowerUpHealth", "Health");
    }

    /**
     * Returns at the first entry that Utility.containsIgnoreCase accepts against the name, so map
     * names carrying a ".N" suffix still count.
     */
    public static boolean isPowerUpName(String name) {
        for (String powerUpName : allPowerUpNames) {
            if (Utility.containsIgnoreCase(name, powerUpName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lower-cases the name and matches substrings, so both "slowMo" and "PowerUpSlowMo" qualify,
     * as does any name containing "shield" or "slow"; a null name throws.
     */
    public static boolean isAbilityName(String name) {
        return name.toLowerCase().contains("airstrike")
                || name.toLowerCase().contains("adrenaline")
                || name.toLowerCase().contains("shield")
                || name.toLowerCase().contains("slow");

    }

    /**
     * Takes internal names; "protonGun" equips AlienGun. Abilities, drones, health and any
     * unlisted name fall through without equipping anything.
     */
    public static void giveWeaponToInventory(String itemName) {
        switch (itemName) {
            case "fireGun":
                PlayerInventory.equipGunWithIcon(FireGun.getInstance(), itemName);
                break;
            case "thunderGun":
                PlayerInventory.equipGunWithIcon(ThunderGun.getInstance(), itemName);
                break;
            case "weaponX":
                PlayerInventory.equipGunWithIcon(WeaponX.getInstance(), itemName);
                break;
            case "wideGun":
                PlayerInventory.equipGunWithIcon(WideGun.getInstance(), itemName);
                break;
            case "machineGun":
                PlayerInventory.equipGunWithIcon(MachineGun1.getInstance(), itemName);
                break;
            case "blobshot":
                PlayerInventory.equipGunWithIcon(BlobShotGun.getInstance(), itemName);
                break;
            case "superMachineGun":
                PlayerInventory.equipGunWithIcon(SuperMachineGun.getInstance(), itemName);
                break;
            case "lasershot":
                PlayerInventory.equipGunWithIcon(LasershotGun.getInstance(), itemName);
                break;
            case "hammerGun":
                PlayerInventory.equipGunWithIcon(HammerGun.getInstance(), itemName);
                break;
            case "laserGun":
                PlayerInventory.equipGunWithIcon(LaserGun.getInstance(), itemName);
                break;
            case "rocketLauncher":
                PlayerInventory.equipGunWithIcon(RocketLauncher1.getInstance(), itemName);
                break;
            case "shotGun":
                PlayerInventory.equipGunWithIcon(ShotGun1.getInstance(), itemName);
                break;
            case "plasmaGun":
                PlayerInventory.equipGunWithIcon(PlasmaGun.getInstance(), itemName);
                break;
            case "nuclearBlaster":
                PlayerInventory.equipGunWithIcon(NuclearBlaster.getInstance(), itemName);
                break;
            case "knives":
                PlayerInventory.equipGunWithIcon(KnifeGun.getInstance(), itemName);
                break;
            case "ninjaBlades":
                PlayerInventory.equipGunWithIcon(NinjaBladeGun.getInstance(), itemName);
                break;
            case "protonGun":
                PlayerInventory.equipGunWithIcon(AlienGun.getInstance(), itemName);
                break;
        }
    }

    /**
     * Records HUD goal progress before asking the player to act and returns the player's own
     * result; any other name returns false and records nothing.
     */
    public static boolean activateAbility(String name) {
        switch (name) {
            case "slowMo":
                HUDManager.setGoalProgress(HudGoalInfo.slowMoId);
                return ViewGameplay.player.startSlowMotion();
            case "adrenaline":
                HUDManager.setGoalProgress(HudGoalInfo.adrenalineId);
                return ViewGameplay.player.activatePowerUp();
            case "shield":
                HUDManager.setGoalProgress(HudGoalInfo.shieldId);
                return ViewGameplay.player.respawnShieldAndImmunity();
            case "airStrike":
                HUDManager.setGoalProgress(HudGoalInfo.airStrikeId);
                return ViewGameplay.player.useSpecial();
        }

        return false;
    }

    /**
     * Returns null without touching the player when there are no variants for the name; otherwise
     * returns the list it attached.
     */
    public static ArrayList replaceBulletSpawners(Player player, String powerUpName) {
        ArrayList spawners = BulletSpawnerPowerUpVariants.getSpawnersForNamespace(powerUpName);
        if (spawners == null) return null;

        //First Remove PowerUp Varients
        if (player.childrenList != null) {
            // Walks backwards so removing index i does not shift the children still to be checked.
            for (int i = player.childrenList.size() - 1; i >= 0; i--) {
                Entity child = player.childrenList.get(i);
                // Children with ID 353 are cast to BulletSpawner, deactivated, flagged for removal
                // and dropped from the list before the new set is attached.
                if (child != null && child.ID == 353) {
                    BulletSpawner bulletSpawner = (BulletSpawner) child;
                    bulletSpawner.deactivate();
                    bulletSpawner.setRemove(true);
                    player.childrenList.remove(i);
                }
            }
        }

        //Then add the new spawners to player's children
        for (int i = 0; i < spawners.size(); i++) {
            // Null entries in the variant list are skipped.
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            if (spawner == null) continue;

            // Each spawner is added to the map's entities (as for VFX), cleared
            // for removal, and attached to the player. Its parent bone is cleared before
            // checkForParentBone so it binds again to the player's skeleton.
            PolygonMap.getInstance().addEntity(spawner);
            spawner.setRemove(false);
            ViewGameplay.player.addChild(spawner);
            spawner.parentBone = null;
            spawner.checkForParentBone();
            spawner.createdAllObjects();
        }

        return spawners;
    }

    public static void spawnPowerUp(String powerUpName, Point position) {
        // Adds a suffix ".N" with N from randomIntBelow(100); initAnimation strips it, so
        // "PowerUpShotGun" becomes, for example, "PowerUpShotGun.57" and still animates as
        // "PowerUpShotGun".
        powerUpName = powerUpName + "." + PlatformService.randomIntBelow(100);
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        float[] location = new float[]{position.x, position.y, position.z};
        float[] rotation = new float[]{0, 0, 0};
        float[] scale = new float[]{1, 1, 1};
        float[] colorRGBA = new float[]{1, 1, 1, 1};
        DictionaryKeyValue attributes = new DictionaryKeyValue();
        entityMapInfo.set(powerUpName, location, rotation, scale, colorRGBA, attributes);
        // These attributes override the shared config through getConfigValue: no box, no random
        // type, flying idle animation and timed removal.
        entityMapInfo.attributes.put("hasBox", "false");
        entityMapInfo.attributes.put("isRandom", "false");
        entityMapInfo.attributes.put("isFlying", "true");
        entityMapInfo.attributes.put("removeOnTimer", "true");

        // The true flag makes the pickup jump upward and marks it spawnedByAbility, so despite
        // isFlying it skips the hover branch in update and follows the gravity, bounce or
        // hover-in-place paths.
        PowerUps powerUp = new PowerUps(entityMapInfo, true);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, entityMapInfo.name, attributes);

    }

    private void createTimers() {
        // Must run before loadConfig, since getConfigValue reads sharedConfig as its fallback.
        if (sharedConfig == null) sharedConfig = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");

        // These three durations come only from the shared config, never from per-entity
        // attributes, so every pickup shares them.
        lifeTimer = new Timer(Float.parseFloat((String) sharedConfig.attributes.get("lifeTime")));
        releaseTimer = new Timer(Float.parseFloat((String) sharedConfig.attributes.get("releaseTime")));
        // The release timer runs from creation, but only checkReleaseTimer reads it, and only
        // while isReleased is true.
        releaseTimer.play();
        blinkTimer = new Timer(Float.parseFloat((String) sharedConfig.attributes.get("blinkTime")));
    }

    private void loadConfig() {
        // Each value prefers the entity's own attribute over the shared config; a key missing from
        // both gives null, on which Float.parseFloat throws while Boolean.parseBoolean returns
        // false.
        currentHP = maxHP = Float.parseFloat(this.getConfigValue("HP"));
        gravity = Float.parseFloat(getConfigValue("gravity"));
        maxVelocityY = Float.parseFloat(getConfigValue("maxDownwardVelocity"));

        isFlying = Boolean.parseBoolean(getConfigValue("isFlying"));
        hoverFrequency = Float.parseFloat(getConfigValue("hoverFrequency"));
        flySpeed = Float.parseFloat(getConfigValue("flySpeed"));
        hoverAmplitude = Float.parseFloat(getConfigValue("maxDeviation"));

        isReleased = false;
        pickRandomType = Boolean.parseBoolean(getConfigValue("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getConfigValue("removeOnTimer"));

        jumpSpeedY = Float.parseFloat(getConfigValue("jumpHeight"));
        jumpSpeedX = Float.parseFloat(getConfigValue("jumpSpeed"));
        moveInScreen = Boolean.parseBoolean(getConfigValue("moveInScreen"));

        showHandTutorial = Boolean.parseBoolean(this.getConfigValue("showHandTutorial"));

        // Check Ad Power Up
        if (Utility.containsIgnoreCase(name, "Ad") && !Utility.containsIgnoreCase(name, "blade") && !Utility.containsIgnoreCase(name, "adrenaline")) {
            this.gravity = Float.parseFloat((String) sharedConfig.attributes.get("adGravity"));
            this.maxVelocityY = Float.parseFloat((String) sharedConfig.attributes.get("adMaxDownwardVelocity"));
            currentHP = maxHP = Float.parseFloat(this.getConfigValue("HPAdPowerUp"));
            isAdPowerUp = true;

            if (entityMapInfo.attributes.containsKey("powerUpList")) {
                // powerUpList is a comma-separated list of object names, one chosen uniformly;
                // without it the replacement comes from the locked random pool.
                String[] arr = Utility.splitString(entityMapInfo.attributes.get("powerUpList"), ",");
                adReplacementName = arr[PlatformService.randomIntBelow(arr.length)];
            } else adReplacementName = pickRandomPowerUp();
        }

        // Premium users never keep ad pickups; the removal flag is set while the pickup is still
        // being constructed.
        if (isAdPowerUp && Game.isPremiumUser) setRemove(true);
    }

    //-------------------------------------------------------------
    //Initialisers And Disposers
    //-------------------------------------------------------------

    public void initialize() {
        // Order matters: timers load the shared config, loadConfig reads isFlying, isRandom and
        // the ad flag, and initAnimation depends on all three.
        BitmapCacher.loadPowerUp();
        SoundManager.loadPowerUpSounds();
        createTimers();
        loadConfig();
        initAnimation();

        // One-unit grace period for being off screen; see checkForRemove.
        removeTimer = new Timer(1);
        targetable = true;

        // The hand starts in its press pose and is hidden again in onDestroy.
        if (showHandTutorial) {
            tutorialHand = new TutorialHand();
            tutorialHand.showPress();
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns at once on a nested call so the timers are not disposed twice.
        if (isDisposing) return;
        isDisposing = true;


        // Each timer is disposed and then nulled; updates or paints after this point would
        // dereference null timers.
        if (lifeTimer != null) lifeTimer.dispose();
        lifeTimer = null;

        if (blinkTimer != null) blinkTimer.dispose();
        blinkTimer = null;

        if (releaseTimer != null) releaseTimer.dispose();
        releaseTimer = null;

        bodySlot = null;
        shadowSlot = null;
        shadowAttachment = null;

        super._deallocateClass();

        isDisposing = false;
    }

    @Override
    public void deallocate() {

    }

    //-------------------------------------------------------------
    //Animation
    //-------------------------------------------------------------

    public void initAnimation() {
        // The skeleton comes from the cached power-up bitmap loaded in initialize.
        animation = new SkeletonAnimation(this, BitmapCacher.powerUp);

        String anim = name;
        // A random pickup replaces its map name with a random object name before the suffix is
        // stripped.
        if (pickRandomType) anim = pickRandomPowerUp();

        // Cuts at the first dot, so "PowerUpHealth.12" becomes "PowerUpHealth".
        if (anim.contains(".")) anim = anim.substring(0, anim.indexOf("."));
        this.powerUpType = anim;

        if (isFlying) {
            // Flying pickups idle in a flying state, the ad variant when the ad check matched, and
            // always release through FLYING_RELEASE; boxes idle closed and open through BOX_OPEN.
            idleAnimationIndex = isAdPowerUp ? Constants.POWER_UPS.FLYING_AD_IDLE : Constants.POWER_UPS.FLYING_IDLE;
            activeAnimationIndex = getTypeConstant();
            setTypeFromName(anim);
            configureType(anim);
        } else {
            idleAnimationIndex = Constants.POWER_UPS.BOX_IDLE;
            activeAnimationIndex = Constants.POWER_UPS.BOX_OPEN;
            configureType(anim);
        }

        // The type animation plays first; for removeOnTimer pickups this call also starts
        // lifeTimer.
        playAnimationState(typeConstant);

        animation.update();

        // Uses a simple box when the game enables AABB collision, otherwise the skeleton's shapes;
        // both go on the power-up layer until an ability flight or a rising jump switches them.
        if (Game.useAABBCollision) collision = new CollisionAABB(this);
        else collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("layerPowerUp");

        bodySlot = animation.skeleton.skeleton.findSlot("FlyingPowerUp/body");
        shadowSlot = animation.skeleton.skeleton.findSlot("shadow");
        // Requires a "shadow" slot in the skeleton, since getData is called on the slot without a
        // null check.
        shadowAttachment = animation.skeleton.skeleton.getAttachment(shadowSlot.getData().getIndex(), "shadow");

        isReleased = false;
        isClickable = true;
    }

    public final void setAnimationSkin() {
        // Reapplied on every animation event, so the type's attachment is restored whenever an
        // animation changes the slot.
        animation.skeleton.skeleton.setAttachment(skinSlotName, powerUpName);
    }

    /**
     * A running lifeTimer is not restarted, so calling this again later does not extend the
     * pickup's life.
     */
    public final void playAnimationState(int index) {
        animation.play(index, false, -1);

        if (removeOnTimer && !lifeTimer.isRunning()) lifeTimer.play();
    }

    @Override
    public void animationEvent(int currentState, float trackTime, String eventName) {
        setAnimationSkin();
    }

    @Override
    public void animationStateComplete(int playingState) {
        // Once the release or open state finishes, the pickup returns to its type animation; other
        // completed states are ignored.
        if (playingState == activeAnimationIndex) playAnimationState(typeConstant);
    }

    public final int getTypeConstant() {
        // Always the flying release state, whatever the pickup type.
        return Constants.POWER_UPS.FLYING_RELEASE;
    }

    //--------------------------------------------------------------
    //General Utility
    //--------------------------------------------------------------

    public void removeSelf() {
        setRemove(true);
    }

    public void giveRewardAndRemove() {
        // The reward is a fresh pickup of adReplacementName at this position rather than an effect
        // applied directly to the player.
        SoundManager.playSimple(153, false);
        spawnReplacement();
        setRemove(true);
    }

    public final void collectWithAdOrRemove() {
        // If ads are removed, disabled or the user is premium, the replacement spawns at once with
        // no video.
        if (InformationCenter.isItemEnabled("removeAds") || Game.isVideoAdDisabled || Game.areAdsDisabled || Game.isPremiumUser) {
            spawnReplacement();
            setRemove(true);
            return;
        }

        // Otherwise the game pauses and this pickup becomes the video listener; it stays in place
        // until a callback removes it.
        ViewGameplay.showPauseScreen();
        Game.showRewardedVideo(null, this, "PowerUp" + allPowerUpNames);
    }

    /**
     * Applies the power-up effect to the player.
     * Returns false for abilities (shield, slow motion, adrenaline, airstrike),
     * which fly to their ability button and handle their own removal; true otherwise.
     */
    public final boolean applyPowerUpEffect() {
        switch (powerUpName) {
            case "shield":
                SoundManager.playSimple(123, false);
                // Abilities only start their flight here; update removes the pickup when it
                // reaches the button.
                activateTimedAbility();
                playPickupVfx(AdditiveVFX.POWER_UP_SHIELD);
                return false;
            case "slowMo":
                SoundManager.playSimple(127, false);
                activateTimedAbility();
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return false;
            case "adrenaline":
                SoundManager.playSimple(120, false);
                activateTimedAbility();
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return false;
            case "airStrike":
                SoundManager.playSimple(126, false);
                activateTimedAbility();
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return false;
            case "lifeUp":
                ViewGameplay.player.addLife();
                SoundManager.playSimple(117, false);
                playPickupVfx(AdditiveVFX.POWER_UP_LIFE_UP);
                return true;
            case "fireGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(390, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "thunderGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(389, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "weaponX":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(391, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "wideGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(387, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "superMachineGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(384, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "blobshot":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(383, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "lasershot":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(385, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "hammerGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(386, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "laserGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(388, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "machineGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(111, false);
                playPickupVfx(AdditiveVFX.POWER_UP_MACHINE_GUN);
                return true;
            case "rocketLauncher":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(114, false);
                playPickupVfx(AdditiveVFX.POWER_UP_ROCKET_LAUNCHER);
                return true;
            case "shotGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(115, false);
                playPickupVfx(AdditiveVFX.POWER_UP_SHOT_GUN);
                return true;
            case "nuclearBlaster":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(116, false);
                playPickupVfx(AdditiveVFX.POWER_UP_NUCLEAR_BLASTER);
                return true;
            case "plasmaGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(121, false);
                playPickupVfx(AdditiveVFX.POWER_UP_PLASMA_GUN);
                return true;
            case "protonGun":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(122, false);
                playPickupVfx(AdditiveVFX.POWER_UP_ALIEN_GUN);
                return true;
            case "knives":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(112, false);
                playPickupVfx(AdditiveVFX.POWER_UP_KNIFE);
                return true;
            case "ninjaBlades":
                giveWeaponToInventory(powerUpName);
                SoundManager.playSimple(118, false);
                playPickupVfx(AdditiveVFX.POWER_UP_NINJA_BLADES);
                return true;
            case "MGDrone":
                // Drone pickups spawn their drone and play a sound but show no pickup effect.
                MachineGunDrone.spawn();
                SoundManager.playSimple(9126, false);
                return true;
            case "chaserDrone":
                ChaserDrone.spawn();
                SoundManager.playSimple(9122, false);
                return true;
            case "heavyDrone":
                HeavyDrone.spawn();
                SoundManager.playSimple(9125, false);
                return true;
            case "health":
                SoundManager.playSimple(124, false);
                // Health refills the player, then shows one effect at the player and the usual
                // pickup effect at this pickup.
                ViewGameplay.player.resetHealth();
                {
                    Point p = ViewGameplay.player.position;
                    AdditiveVFX.createAdditiveVFX(AdditiveVFX.HEALTH_TAKEN, p.x, p.y, false, 1, this);
                }
                playPickupVfx(AdditiveVFX.POWER_UP_HEALTH);
                return true;
            case "refillCrate":
                // The refill crate reloads the current gun and shows no pickup effect.
                ViewGameplay.player.reloadGun();
                SoundManager.playSimple(119, false);
                return true;
        }
        // Any name outside the switch, including null mapping results, still returns true, so the
        // caller removes the pickup without any effect.
        return true;
    }

    // Shows the generic power-up effect with this power-up's name text; the given id is not used
    public final void playPickupVfx(int vfxId) {
        Point position = this.position;
        Entity vfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.POWER_UP, position.x, position.y, false, 1, this);
        if (vfx != null) {
            Slot textSlot = vfx.animation.skeleton.skeleton.findSlot("text");
            if (textSlot != null) {
                // The text attachment is "text/" plus the internal name, for example
                // "text/shotGun"; nothing changes when the effect or its text slot is missing.
                textSlot.setAttachment(vfx.animation.skeleton.skeleton.getAttachment("text", "text/" + powerUpName));
            }
        }
    }

    /**
     * Keeps the pickup inside a margin of 5% of the view: with a view from x 0 to 1000, x 960 is
     * clamped to 950 and the x velocity flips. The bottom edge is getViewBottom, so y grows
     * downward.
     */
    public final void bounceWithinCamera() {
        position.x += velocity.x;
        position.y += velocity.y;

        if (position.x > CameraController.getViewEndX() - CameraController.getViewWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getViewEndX() - CameraController.getViewWidth() * 0.05f;
        } else if (position.x < CameraController.getViewX() + CameraController.getViewWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getViewX() + CameraController.getViewWidth() * 0.05f;
        }

        if (position.y > CameraController.getViewBottom() - CameraController.getViewHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getViewBottom() - CameraController.getViewHeight() * 0.05f;
        } else if (position.y < CameraController.getViewY() + CameraController.getViewHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getViewY() + CameraController.getViewHeight() * 0.05f;
        }
    }

    //-------------------------------------------------------------
    //Timer Management
    //-------------------------------------------------------------

    public final void checkReleaseTimer() {
        // Released pickups leave flight once the release timer fires.
        if (isReleased && releaseTimer.update()) releaseFromFlight();
    }

    public final void updateLifeTimer() {
        // The life timer fires once, is stopped, and hands over to the blink timer.
        if (lifeTimer.update()) {
            lifeTimer.stop();
            blinkTimer.play();
        }

        // The end of blinking is the pickup's timed removal.
        if (blinkTimer.update()) setRemove(true);
    }

    /**
     * flight stuff
     */

    public final void releaseFromFlight() {
        // HP is zeroed directly and the release timer stopped, so a second release does not fire
        // from checkReleaseTimer.
        currentHP = 0;

        releaseTimer.stop();
        if (isFlying) {
            // In-screen pickups bounce diagonally at flySpeed on both axes; others jump upward and
            // are marked launched so they are not culled off screen in mid-jump.
            if (moveInScreen) velocity.setXY(flySpeed, flySpeed);
            else {
                velocity.y = -jumpSpeedY;

                isLaunched = true;
            }

            // Clearing isFlying moves update from the hover branch to the gravity, hover-in-place
            // or bounce branches.
            isFlying = false;
        }

        // The active state then hands over to the type animation in animationStateComplete, and
        // the pickup becomes clickable.
        animation.play(activeAnimationIndex, false, 1);
        isReleased = false;
        isClickable = true;
    }

    //-------------------------------------------------------------
    //Ad Callbacks
    //-------------------------------------------------------------

    @Override
    public void onAdFailed() {
        // A failed ad closes the pause screen and removes the pickup with no replacement.
        ScreenPause.onExitAnimComplete();
        removeSelf();
    }

    @Override
    public void onAdClosed() {
        // Closing the ad without a reward ends the same way as a failure.
        ScreenPause.onExitAnimComplete();
        removeSelf();
    }

    @Override
    public void onAdRewarded() {
        Debug.logInfo("//** Giving In Game reward");
        // Only a rewarded ad spawns the replacement pickup.
        giveRewardAndRemove();
    }

    //--------------------------------------------------------------------------------
    //Helper Methods

    public final String pickRandomPowerUp() {
        // Returns an object name such as "PowerUpFireGun", taken from the names
        // PlayerAbilitiesAndGuns reports as locked.
        ArrayList<String> allowed = new ArrayList<>();

        for (int i = 0; i < randomPickableNames.length; i++)
            if (PlayerAbilitiesAndGuns.isLocked(randomPickableNames[i]))
                allowed.add(randomPickableNames[i]);

        // The name is drawn only from random-pickable names the player has not unlocked. When all
        // are unlocked the name is drawn from all random-pickable names.
        if (allowed.size() == 0)
            return randomPickableNames[PlatformService.randomIntBelow(randomPickableNames.length)];
        int random = PlatformService.randomIntBelow(allowed.size());
        return allowed.get(random);
    }

    public String getConfigValue(String key) {
        // The entity's map attribute wins; otherwise the shared CSV value is used, and a key in
        // neither gives null.
        return this.entityMapInfo.attributes.getOrDefault(key, (String) sharedConfig.attributes.get(key));
    }

    private void updateWithSimpleObject() {
        // Runs on landed frames only, shifting the pickup by the negative of SimpleObject's
        // velocity; nothing happens when no instance exists.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().velocity.x;
            position.y -= SimpleObject.getInstance().velocity.y;
        }
    }

    public final void spawnReplacement() {
        // Spawns at the current position; nothing happens while position is null.
        if (position != null) spawnPowerUp(adReplacementName, position);
    }

    //---------------------------------------------------------------------------------

    public final void hover() {
        // y = baseY + amplitude times sin(angle in degrees): amplitude 20 at angle 90 puts the
        // pickup 20 below baseY. The angle advances by hoverFrequency and wraps to 0 at 360.
        position.y = baseY + hoverAmplitude * Utility.sinDeg(hoverAngle);
        hoverAngle += hoverFrequency;
        if (hoverAngle >= 360) hoverAngle = 0.0f;
    }

    // Flying Angle
    public float hoverAngle;
    /**
     * Degrees added to hoverAngle per update; loaded from the hoverFrequency key.
     */
    public float hoverFrequency;
    /**
     * Peak offset from baseY, loaded from the maxDeviation key.
     */
    public float hoverAmplitude;

    // Start Position
    public float baseY;

    public final void setShadowAttachment() {
        // Called on every landed frame, which restores the shadow after createParachuteObject has
        // cleared it.
        shadowSlot.setAttachment(shadowAttachment);
    }

    public final void clearShadowAttachment() {
        shadowSlot.setAttachment(null); // clear the attachment
    }

    @Override
    public void createParachuteObject() {
        // The shadow is hidden while a parachute object exists.
        super.createParachuteObject();
        clearShadowAttachment();
    }

    public final void activateTimedAbility() {
        // Finds the button by internal name; the pickup then ignores collisions and gets draw
        // order 100 while flying to it.
        GameplayAbilityButtons button = ViewGameplay.findAbilityButton(powerUpName);
        flyingToAbilityButton = true;
        abilityButtons = button;
        computeFlyTarget(button);
        collision.setLayerName("ignoreCollisions");
        drawOrder = 100;
    }

    public final void computeFlyTarget(GameplayAbilityButtons button) {
        // Converts the button's screen position to world coordinates, which change as the camera
        // moves.
        flyTargetX = Utility.screenToWorldX(button.position.x);
        flyTargetY = Utility.screenToWorldY(button.position.y);
    }

    public final void updateCollisionLayer() {
        // While airborne the pickup drifts by jumpSpeedX each update; while rising it ignores
        // collisions, and once falling or resting it returns to the power-up layer.
        if (!isOnGround) position.x += jumpSpeedX;
        if (velocity.y < 0) collision.setLayerName("ignoreCollisions");
        else collision.setLayerName("layerPowerUp");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // A locked camera skips drawing entirely.
        if (CameraController.isLocked()) return;
        if (blinkTimer.isRunning()) {
            int timeStamp = blinkTimer.getElapsedFrames();
            // Blinking draws on elapsed frames 5 to 9 of every 10: frame 7 is drawn, frame 12 is
            // not.
            if (timeStamp % 10 >= 5)
                SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
        } else SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);


        // The tint is written to the body slot colour only in the flying idle states.
        if (animation.animationId == Constants.POWER_UPS.FLYING_IDLE
                || animation.animationId == Constants.POWER_UPS.FLYING_AD_IDLE)
            applyTint();

        // Enables the off-screen and sleep removal checks.
        wasPainted = true;

        collision.debugRender(polygonSpriteBatch, point);

        // Labels the pickup with its object name when debug entity names are on.
        if (Debug.entityNames) drawString(polygonSpriteBatch, "" + powerUpType, 0, point);

        if (tutorialHand != null) tutorialHand.paint(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.debugRender(polygonSpriteBatch, point);
        drawBounds(polygonSpriteBatch, point);
    }

    public final void applyTint() {
        // Needs both a tint colour and the body slot; otherwise the colour is left unchanged.
        if (tintColor != null && bodySlot != null) bodySlot.getColor().set(tintColor);
    }

    @Override
    public void takeDamage(Entity entity, float hp) {

    }

    @Override
    public void updateObjectBounds() {
        if (animation == null) return;

        // With animation width 40, height 30 and scale 1, left and right lie 100 from x, while top
        // and bottom lie 15 from y.
        int FRAME_HEIGHT = 1;
        int FRAME_WIDTH = 5;

        // Width uses 5 units per unit of animation width and height 1 unit per unit of its height, each
        // scaled and centred on the position.
        left = position.x - animation.getWidth() * getScaleX() * FRAME_WIDTH / 2f;
        right = position.x + animation.getWidth() * getScaleX() * FRAME_WIDTH / 2f;

        top = position.y - animation.getHeight() * getScaleY() * FRAME_HEIGHT / 2f;
        bottom = position.y + animation.getHeight() * getScaleY() * FRAME_HEIGHT / 2f;
    }

    private void checkForRemove() {
        // Only painted pickups in an active wave can be removed for leaving the screen.
        if (wasPainted && isWaveActive) {
            // A launched pickup is exempt until it lands; once outside the paint rectangle, expiry
            // of removeTimer removes it.
            if (!isLaunched && !areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                if (!removeTimer.isRunning()) removeTimer.play();
                if (removeTimer.update()) setRemove(true);
            }
        }
    }

    @Override
    public void update() {
        // While the camera is locked only the animation advances; movement, timers and removal
        // checks wait.
        if (CameraController.isLocked()) {
            animation.update();
            return;
        }

        // Ad pickups disappear as soon as ads are disabled.
        if (Game.areAdsDisabled && isAdPowerUp) setRemove(true);

        if (!isClickable && isReleased) {
            // Compares squared distances, so 170 * 170 = 28900 stands for 170 units without a
            // square root.
            if (Utility.squaredDistance(position.x, position.y, ViewGameplay.player.position.x, ViewGameplay.player.position.y) < 170 * 170)
                isClickable = true;
        }

        if (flyingToAbilityButton) {
            computeFlyTarget(abilityButtons);
            // Moves a flyProgress fraction of the remaining distance each update; after 100
            // updates that fraction is about 0.1, so the approach accelerates.
            position.x = Utility.lerp(position.x, flyTargetX, flyProgress);
            position.y = Utility.lerp(position.y, flyTargetY, flyProgress);
            // Scale eases toward 0.1 by 0.5% of the gap per update: from 1 it goes to 0.9955 after
            // one step.
            float scale = Utility.lerp(getScaleX(), 0.1f, 0.005f);
            setScale(scale);

            flyProgress += 0.001f;
            animation.skeleton.skeleton.getRootBone().setScale(scale);

            // Arrival means within 10 units on both axes; the button wobbles, the buy count grows
            // by one and the pickup is removed.
            if (Math.abs(position.x - flyTargetX) < 10
                    && Math.abs(position.y - flyTargetY) < 10) {
                abilityButtons.startWobble();
                PlayerAbilitiesAndGuns.incrementBuyCount(powerUpType);
                setRemove(true);
            }
        } else if (isFlying && !spawnedByAbility) {
            // Flying pickups hover about baseY while crossing the screen at flySpeed.
            hover();
            position.x += flySpeed;
        } else if (gravity == 0) {
            // Zero gravity means hovering in place and timing out.
            hover();
            updateLifeTimer();
        } else if (moveInScreen) {
            // Bouncing pickups also time out through the life timer.
            updateLifeTimer();
            bounceWithinCamera();
        } else {
            //Process Parent
            GameObjectUtils.processParent(gameObject);

            // Ground contact is processed only while the pickup is falling or at rest. Moving
            // upward after a jump clears isOnGround and applies gravity alone.
            if (velocity.y >= 0) {
                // Gravity and ground contact use 125 and the combined collider flags, so both flag
                // kinds are passed in one call.
                GameObjectUtils.applyGravityAndBounce(gameObject, 125, CollisionPoly.FLAG_DEATH_COLLIDER | CollisionPoly.FLAG_IGNORE_POWER_UPS);

                //Process Lands on ground
                if (isOnGround) {
                    // Landing ends a launch, so the off-screen check applies again.
                    isLaunched = false;

                    // A pickup that lands starts its life timer if it has not started yet.
                    if (removeOnTimer && !lifeTimer.isRunning()) lifeTimer.play();

                    // On a parent with ID 111 the pickup detaches from it once it lands.
                    if (parent.ID == 111) breakFromParent();

                    //Update Power up
                    setShadowAttachment();
                    // Release and life timers advance only on landed frames in this branch.
                    checkReleaseTimer();
                    updateLifeTimer();

                    updateWithSimpleObject();
                }
            }
            else {
                // A rising pickup is never on the ground and gets gravity only.
                isOnGround = false;
                GameObjectUtils.applyGravity(gameObject);
            }
        }

        // Spawned pickups drift and switch collision layers on every branch.
        if (spawnedByAbility) updateCollisionLayer();

        // Runs after movement, so the bounds checked are this update's.
        checkForRemove();

        //Update Tutorial Hand
        if (tutorialHand != null) tutorialHand.setPosition(position.x, position.y);

        // A non-flying pickup in its idle state freezes its animation, for example a closed box
        // sitting on BOX_IDLE.
        if (isFlying || animation.animationId != idleAnimationIndex)
            animation.setPaused(false);
        else animation.setPaused(true);

        // Collision bounds follow the position set above.
        collision.updateBounds();
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Pickups still in their idle state, or already flagged for removal, are ignored; only an
        // entity with ID 100 collects, and only when the player is not busy. Every path returns
        // false.
        if (animation.animationId == idleAnimationIndex) return false;
        if (shouldRemove() || gameObject.ID != 100) return false;
        if (ViewGameplay.player.isStateBusy()) return false;

        // The player pickup effect plays before the ad or the normal effect branch.
        AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_POWER_UP, position, false, 1, this);

        //pick up callback for such power ups
        if (isAdPowerUp) {
            // Ad pickups defer everything to the video flow.
            collectWithAdOrRemove();
            return false;
        }

        // Abilities return false here and remove themselves later on arrival at their button.
        if (applyPowerUpEffect()) setRemove(true);
        return false;
    }

    @Override
    public void onExternalEvent(int eventId, Entity fromWho) {
        super.onExternalEvent(eventId, fromWho);

        switch (eventId) {
            case 619:
                // Event 619 acts only in the type or idle state and never during the button
                // flight; a released pickup is passed to takeDamage, otherwise the effect applies
                // as on contact.
                if ((animation.animationId == typeConstant || animation.animationId == idleAnimationIndex) && !flyingToAbilityButton) {
                    if (isReleased) takeDamage(null, 10);
                    else {
                        if (applyPowerUpEffect()) {
                            setRemove(true);
                        }
                    }
                }

                break;

            case 606:
                // Events 606 and 607 are forwarded to the parent wave and toggle isWaveActive,
                // which controls the off-screen removal check.
                parentWave.onExternalEvent(606, parentWave);
                isWaveActive = true;
                break;


            case 607:
                parentWave.onExternalEvent(607, parentWave);
                isWaveActive = false;
                break;

        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        // Hides the tutorial hand; when a wave owns this pickup, event 607 is sent through its own
        // handler so the wave is notified and isWaveActive is cleared.
        if (tutorialHand != null) tutorialHand.hide();
        if (parentWave != null) onExternalEvent(607, this);
    }

    @Override
    public void onAwake() {
        // Spawned pickups keep their spawn position; others record baseY for hovering.
        if (!spawnedByAbility) {
            baseY = position.y;
            if (isFlying) {
                int direction = Utility.sign(flySpeed);
                // Flying pickups start just off screen on the side opposite their travel: negative
                // flySpeed starts half a width past the view's right edge, positive half a width
                // before its left edge, and zero keeps the position.
                if (direction == -1) position.x = CameraController.getViewEndX() + animation.getWidth() / 2;
                else if (direction == 1)
                    position.x = CameraController.getViewX() - animation.getWidth() / 2;
            }
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();

        // The pickup is flagged for removal on sleep only if it has been painted at least once.
        setRemove(wasPainted);
    }

    @Override
    public void delayedUpdate() {

    }

}
