/*
 * Holds the game's fixed ids in one place: controller and dialog codes, default balances and spawn
 * caps, entity-id classification methods, and nested groups of animation ids for each character,
 * object and screen. Most ids are computed by hashing a name when their class initializes, and
 * each nested group initializes separately on its first use. The is* methods compare entity ids
 * with plain switches and call one another, so a change to one list can reach several others.
 * Player alone is mutable: its ids are rewritten whenever a weapon set is loaded.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Game-wide ids and values, grouped by character and object type.
 * <p>
 * Animation ids are name hashes (PlatformService.hashString), as SpineSkeleton looks animations up
 * by them. Each animation takes its name from its member: an UPPER_CASE member in lower camel case
 * with digits joined on (SHOOT_A is "shootA", TANK_1_CROUCH is "tank1Crouch", ENERGY_BALL_14 would
 * be "energyBall14" as in AdditiveVFX), a camelCase member without its Anim/AnimId suffix
 * (idleAnim is "idle", shootAnimA is "shootA"), and an "id" member by its group (TRUCK.id is
 * "truck"). Members of one group that name the same animation share its id.
 * <p>
 * Entity ids in the is* checks are the ids that the entity classes pass to their constructors.
 */
public class Constants {
    // Controller types of the RIController subclasses; -1 there means no type set.
    public static final int ANDROID_TV_REMOTE = 0;
    public static final int MAD_CATSZ_CONTROLLER = 1;

    // Dialog and request codes, distinct from the other codes in the 10xx/20xx range. The
    // insufficient-credits dialog offers a pack purchase, and its answer comes back to
    // GameManager.onActivityResult as the purchase request (button 0 buys data[0]).
    public static final int QUIT_DIALOG = 2009;
    public static final int PURCHASE_REQUEST_CODE = 2010;
    /**
     * This is the same number, not a new code. A switch cannot list both names as case labels, and
     * a result carrying 2010 stands for either meaning.
     */
    public static final int INSUFFICIENT_FRUITS = PURCHASE_REQUEST_CODE;

    // Starting balances of a new profile; nothing in the code implies other values.
    public static final int DEFAULT_PREMIUM_CURRENCY = 0;
    public static final int DEFAULT_REAL_CURRENCY = 0;

    // Spawn caps used when neither config nor map sets one; nothing in the code implies a value.
    public static final int MAX_CHILDREN = 5;
    public static final int MAX_ENEMY_SPAWNED = 5;

    /**
     * These hashes are computed at class initialization, so they are not compile-time constants
     * and cannot be case labels; callers compare them with == or if chains. GRENADE_BULLET and
     * GRENADE_BULLET_ANIM hash the same name and are equal.
     */
    public static final int GRENADE_BULLET = PlatformService.hashString("grenadeBullet");
    public static final int CABLE_CART_IDLE = PlatformService.hashString("cableCartIdle");
    public static final int CABLE_CART_SWING = PlatformService.hashString("cableCartSwing");
    public static final int CLOUD_JUMP_IDLE = PlatformService.hashString("cloudJumpIdle");
    public static final int CLOUD_JUMP_TRIGGERED = PlatformService.hashString("cloudJumpTriggered");
    public static final int CLOUD_STEP_IDLE = PlatformService.hashString("cloudStepIdle");
    public static final int CLOUD_STEP_TRIGGERED = PlatformService.hashString("cloudStepTriggered");
    public static final int GRENADE_BULLET_ANIM = PlatformService.hashString("grenadeBullet");
    public static final int GRENADE_LAND = PlatformService.hashString("grenadeLand");
    public static final int PLATFORM_AFTER_LAND = PlatformService.hashString("platformAfterLand");
    public static final int PLATFORM_IDLE = PlatformService.hashString("platformIdle");
    public static final int PLATFORM_IN = PlatformService.hashString("platformIn");
    public static final int PLATFORM_LAND = PlatformService.hashString("platformLand");
    public static final int PLATFORM_OUT = PlatformService.hashString("platformOut");
    public static final int PLATFORM_PLAYER_LAND = PlatformService.hashString("platformPlayerLand");
    public static final int PLATFORM_STEP_ON = PlatformService.hashString("platformStepOn");
    public static final int PLATFORM_TYPE_1_IDLE = PlatformService.hashString("platformType1Idle");
    public static final int PLATFORM_TYPE_1_LAND = PlatformService.hashString("platformType1Land");
    public static final int SWITCH_LIGHTS_OFF = PlatformService.hashString("switchLightsOff");
    public static final int SWITCH_LIGHTS_ON = PlatformService.hashString("switchLightsOn");
    public static final int SWITCH_OFF = PlatformService.hashString("switchOff");
    public static final int SWITCH_OFF_IDLE = PlatformService.hashString("switchOffIdle");
    public static final int SWITCH_ON = PlatformService.hashString("switchOn");
    public static final int SWITCH_ON_IDLE = PlatformService.hashString("switchOnIdle");

    /**
     * Returns true for nine ids in the 4000, 5000 and 7000 ranges. 7001 and 7002 are not in this
     * list; they are left to isMiniBoss. isSpecialEnemy and isExcludedFromRecreation both accept
     * every id this accepts.
     */
    public static boolean isBoss(int id) {
        switch (id) {
            case 4001: // wall crawler
            case 4002: // zodiac
            case 4003: // giant robo
            case 4004: // komodo
            case 5001: // aries
            case 5002: // sagittarius
            case 5003: // scorpio
            case 5004: // gemini
            case 7000: // wall machine
                return true;
            // Any id not listed, including zero and negative values, ends here and gets false.
            default:
                return false;
        }
    }

    /**
     * Semi-boss ids sit among ordinary enemy numbers, so no range can stand in for this list. 62
     * also counts as an aerial boss, and 84 and 89 are also solid objects.
     */
    public static boolean isSemiBoss(int id) {
        switch (id) {
            case 53: // bug
            case 54: // mother spawner
            case 55: // jum
            case 61: // ninja robo
            case 62: // aerial AI
            case 84: // mother tank
            case 89: // ant
            case 318: // crawler
            case 346: // dancing bot
                return true;
            default:
                return false;
        }
    }

    /**
     * The wall machine's gun-and-spawner and weak spot: parts of a boss fight that have their own
     * health bar and weapons.
     */
    public static boolean isMiniBoss(int id) {
        // Exactly these two ids, and neither is in isBoss. A check meant to cover a whole boss
        // fight has to ask both methods, as isSpecialEnemy and isExcludedFromRecreation do.
        return id == 7001 || id == 7002;
    }

    /**
     * Bosses that fight in the air: the aerial AI and the zodiac ship with its forms.
     */
    public static boolean isAerialBoss(int id) {
        // Narrows the other boss checks rather than replacing them. 62 is a semi-boss, and 4002
        // and the four 5000-range ids are all in isBoss as well.
        switch (id) {
            case 62:
            case 4002:
            case 5001:
            case 5002:
            case 5003:
            case 5004:
                return true;
            default:
                return false;
        }
    }

    /**
     * Turrets, wall shooters, mines and traps, which stay where the map puts them.
     */
    public static boolean isFixedToGround(int id) {
        // None of these eight ids is solid or crushable; 91 is also a special object.
        switch (id) {
            case 13: // wall hidden shooter
            case 35: // cannon turret
            case 43: // machine gun turret
            case 45: // wall turret
            case 91: // water mine
            case 313: // chain smasher
            case 337: // laser node
            case 425: // fire trap
                return true;
            default:
                return false;
        }
    }

    /**
     * Trucks that carry soldiers on their bed and drop them off.
     */
    public static boolean isCarrierVehicle(int id) {
        // Every id here is also solid, landable and a special enemy, and each one feeds
        // isCarrierObject.
        switch (id) {
            case 37: // truck, run
            case 38: // truck, stand
            case 39: // truck, bike stage
            case 40: // truck, aerial
            case 316: // army truck
                return true;
            default:
                return false;
        }
    }

    /**
     * Parents that move the entities riding them: the carrier trucks, the police jeep and the
     * decoration truck.
     */
    public static boolean isCarrierObject(int id) {
        // Adds 34 and 9001 to the carrier vehicles. 34 is solid but not in isLandablePlatform, and
        // 9001 appears in no other list here. Example: 37 is accepted through isCarrierVehicle, 34
        // through the second term.
        return isCarrierVehicle(id) || id == 34 || id == 9001;
    }

    /**
     * The platform classes (collapsing, path following, cable cart, cloud, descending, spikes,
     * in-out, lift, roller coaster).
     */
    public static boolean isPlatformObject(int id) {
        // Inclusive range of nine ids: 300 and 308 both count, while 309 and the army truck's 316
        // do not. Any id placed inside the range is counted without further change here.
        return id >= 300 && id <= 308;
    }

    /**
     * Objects the player lands on through their spine collision: the platforms without their own
     * landing handling, and the carrier trucks.
     */
    public static boolean isLandablePlatform(int id) {
        // Four platforms of the 300 range plus all five carrier vehicles. Platform ids 300, 301,
        // 304, 305 and 307 are in isPlatformObject but not here.
        switch (id) {
            case 37:
            case 38:
            case 39:
            case 40:
            case 302: // cable cart
            case 303: // cloud
            case 306: // in-out
            case 308: // roller coaster
            case 316:
                return true;
            default:
                return false;
        }
    }

    /**
     * Vehicles and heavy bodies that push the player out to their edge.
     */
    public static boolean isSolidObject(GameObject object) {
        // Takes the object, not an id, and reads its ID field, so a null object throws
        // NullPointerException. No id here is crushable, so nothing is both solid and run over.
        switch (object.ID) {
            case 19: // tanks 1 to 5
            case 20:
            case 21:
            case 22:
            case 23:
            case 2300: // tank 6
            case 34: // police jeep
            case 37: // trucks
            case 38:
            case 39:
            case 40:
            case 316: // army truck
            case 344: // crashing jeep
            case 84: // mother tank
            case 85: // mother bot
            case 89: // ant
                return true;
            default:
                return false;
        }
    }

    /**
     * Foot soldiers and small bots, which a vehicle driven by the player runs over.
     */
    public static boolean isCrushable(int id) {
        // Ids 26 to 33 and 56 to 59 are listed one by one, not as ranges. A new id falling between
        // them is not covered until it gets its own case.
        switch (id) {
            case 6001: // pistol gun, stand and run
            case 6002:
            case 11: // grenade, stand and run
            case 12:
            case 14: // shield gun run
            case 15: // knife man
            case 16: // shield gun stand
            case 17: // shield knife run
            case 18: // shield knife stand
            case 26: // heavy gun
            case 27:
            case 28:
            case 29:
            case 30: // chaser gun
            case 31:
            case 32:
            case 33:
            case 56: // bazooka
            case 57:
            case 58: // heavy gun small guy
            case 59:
            case 47: // small bug bot
            case 49: // sensor bomb
            case 90: // running bomb
            case 341: // crawler spawn
                return true;
            default:
                return false;
        }
    }

    /**
     * Tanks, whose kills count towards the tank-kill achievement.
     */
    public static boolean isAchievementEnemy(int id) {
        // The same tanks as the first six cases of isSolidObject: 19 to 23 inclusive plus 2300, so
        // 24 does not count. isSpecialEnemy also accepts all of them.
        return (id >= 19 && id <= 23) || id == 2300;
    }

    /**
     * Bosses and vehicles, which count as special kills.
     */
    public static boolean isSpecialEnemy(int id) {
        // The boss checks run first: 4001 returns here through isBoss, 53 through isSemiBoss and
        // 7002 through isMiniBoss. Only ids that fail all three reach the switch.
        if (isBoss(id) || isSemiBoss(id) || isMiniBoss(id)) {
            return true;
        }
        // The switch adds vehicles, including every carrier vehicle and every achievement enemy.
        // 84 and 89, which are solid too, are already covered as semi-bosses.
        switch (id) {
            case 19: // tanks
            case 20:
            case 21:
            case 22:
            case 23:
            case 2300:
            case 34: // jeeps and trucks
            case 37:
            case 38:
            case 39:
            case 40:
            case 316:
            case 344:
            case 41: // helicopters and planes
            case 42:
            case 44:
            case 92:
            case 50: // submarines
            case 51:
            case 52:
            case 85: // mother bot
                return true;
            default:
                return false;
        }
    }

    /**
     * Destructible objects run as enemies: water mines and custom-animation objects.
     */
    public static boolean isSpecialObject(int id) {
        // 91 is also fixed to the ground; 432 appears in no other list here.
        return id == 91 || id == 432;
    }

    /**
     * One-off entities that a looping wave does not create again: bosses, hostages and unlock
     * cards.
     */
    public static boolean isExcludedFromRecreation(int id) {
        // Delegates to the three boss checks, then adds 378 and 383. The vehicles that
        // isSpecialEnemy adds, such as tanks, get false and so can be created again.
        return isBoss(id) || isSemiBoss(id) || isMiniBoss(id) || id == 378 || id == 383;
    }

    /**
     * Sources that do not wear down a hammer bullet: the player's body and other hammer bullets.
     */
    public static boolean isIgnoredDamageSource(int id) {
        // Exactly ids 100 and 101; every other id, including 0, returns false.
        return id == 100 || id == 101;
    }

    /**
     * Vehicle types the player climbs onto: the mother bot.
     */
    public static boolean isMountVehicle(int type) {
        // Compares a vehicle type, not an entity id, though 85 is also the mother bot's entity id
        // in isSolidObject and isSpecialEnemy.
        return type == 85;
    }

    /**
     * Vehicle types the player gets in and out of while standing still: the aircraft.
     */
    public static boolean isStationaryVehicle(int type) {
        // The caller passes the vehicle's type value. The same numbers 41, 42 and 92 are special
        // enemies as entity ids.
        return type == 41 || type == 42 || type == 92;
    }

    /**
     * Ordinals follow declaration order (egg 0, island 1, raft 2), so reordering or inserting
     * changes any stored ordinal.
     */
    public enum PlatformType {
        PLATFORM_EGG,
        PLATFORM_ISLAND,
        PLATFORM_RAFT
    }

    /**
     * Health bar styles, as hashes of the map's "showHPBar" names. "small" is the default bar that
     * follows the entity's hpBarBone; the first and second screen bars are the left and right
     * ones.
     */
    public static class SHOW_HP_BAR {
        /**
         * The map value for the on-entity bar is the word "small", not the member's name.
         */
        public static final int ON_ENTITY = PlatformService.hashString("small");
        public static final int SCREEN_LEFT = PlatformService.hashString("screenLeft");
        public static final int SCREEN_RIGHT = PlatformService.hashString("screenRight");
        /**
         * barType and secondBarType are fixed to the left and right screen ids; being final, they
         * cannot be switched at run time.
         */
        public static final int barType = SCREEN_LEFT;
        public static final int secondBarType = SCREEN_RIGHT;
    }

    /**
     * Player animation ids. Each names an animation of the current weapon set, "set_name" (for
     * example "heavy_run"); the load*Animations methods switch the set, so callers read the ids at
     * call time. The pistol set is loaded first.
     */
    public static class Player {
        /**
         * Not final: each load*Animations call reassigns every id below. Code that cached an id
         * earlier keeps the old set's value.
         */
        public static int BOARD_MOVE;
        public static int BOARD_MOVE_AUTO;
        public static int BOARD_SHOOT;
        public static int BOARD_UP;
        public static int BOARD_UP_SHOOT;
        public static int DIE_1;
        public static int DIE_2;
        public static int EMPTY;
        public static int FALL;
        public static int FLIP;
        public static int HURT;
        public static int IDLE;
        public static int IDLE_ALTERNATE;
        public static int IDLE_LOOP;
        public static int IDLE_TO_LOOP;
        public static int IDLE_WEAPON_TYPE_1;
        public static int JUMP_LOOP;
        public static int JUMP_LOOP_ALT;
        public static int JUMP_START;
        public static int JUMP_START_ALT;
        public static int JUMP_WEAPON_TYPE_4;
        public static int LAND;
        public static int LAND_MOVING;
        public static int LAND_MOVING_ALT;
        public static int LIE;
        public static int LIE_SHOOT;
        public static int LOOK_DOWN;
        public static int LOOK_DOWN_SHOOT;
        public static int LOOK_UP;
        public static int LOOK_UP_SHOOT;
        public static int PARACHUTE;
        public static int PICK_UP;
        public static int PICK_UP_HOLD;
        public static int RELOAD;
        public static int RIDE;
        public static int RIDE_ALT;
        public static int RIDE_ALT_IDLE;
        public static int RIDE_ALT_SHOOT;
        public static int RIDE_IDLE;
        public static int RIDE_SHOOT;
        public static int RUN;
        public static int RUN_RELOAD;
        public static int RUN_SHOOT;
        public static int RUN_SHOOT_BEHIND;
        public static int SPAWN;
        public static int STAND;
        public static int STAND_AUTO_MOVE;
        public static int STAND_REACTION;
        public static int STAND_SHOOT;
        public static int STAND_SHOOT_UP;
        public static int SWITCH;
        public static int THROW;
        public static int VEHICLE_ENTER;
        public static int VEHICLE_ENTER_MOUNT;
        public static int VEHICLE_ENTER_STATIONARY;
        public static int VEHICLE_EXIT;
        public static int VEHICLE_EXIT_MOUNT;
        public static int VEHICLE_EXIT_STATIONARY;
        public static int VICTORY;
        public static int VICTORY_LOOP;
        public static int catchBulletAnim;
        public static int crouchAnim;
        public static int crouchShootAnim;
        public static int crouchWalkAnim;
        public static int dodgeAltAnim;
        public static int dodgeAnim;
        public static int doubleJumpAnim;
        public static int evadeAnim;
        public static int fallAnim;
        public static int hurtAltAnim;
        public static int hurtAnim;
        public static int idleAnim;
        public static int introAnim;
        public static int jumpAltAnim;
        public static int jumpAnim;
        public static int jumpShootAnim;
        public static int jumpStartAltAnim;
        public static int jumpStartAnim;
        public static int jumpStartShootAnim;
        public static int landAnim;
        public static int landRunAnim;
        public static int landShootAnim;
        public static int lookDownAnim;
        public static int lookDownShootAnim;
        public static int lookUpAnim;
        public static int lookUpShootAnim;
        public static int recoverAnim;
        public static int runAltAnim;
        public static int runAnim;
        public static int runShootAnim;
        public static int runShootForwardAnim;
        public static int standShootAnim;
        public static int throwAnim;
        public static int turnAnim;

        // Animation id to its name within its weapon set, for every set loaded so far.
        private static final DictionaryKeyValue<Integer, String> animationNames = new DictionaryKeyValue<Integer, String>();

        static {
            // Runs after animationNames is created, because static initializers execute in source
            // order; placed above that field, id would write into a null map. The pistol set is
            // therefore loaded the first time Player or GunAnimRelation is used.
            loadPistolAnimations();
        }

        public static void loadPistolAnimations() {
            loadAnimations("pistol");
        }

        public static void loadMeleeAnimations() {
            loadAnimations("melee");
        }

        public static void loadHeavyAnimations() {
            // After this call RUN holds the hash of "heavy_run" and idleAnim that of "heavy_idle".
            // The names recorded for the pistol ids stay in animationNames.
            loadAnimations("heavy");
        }

        public static void loadHeavyAltAnimations() {
            loadAnimations("heavyAlt");
        }

        public static void loadGatlingAnimations() {
            loadAnimations("gatling");
        }

        /**
         * Category 2 uses the heavy set, 3 heavy-alt, 4 gatling and 5 melee; every other category
         * uses the pistol set, as in Player.switchGun.
         */
        private static String getWeaponSet(int category) {
            // Example: category 4 gives "gatling", so getAnimation builds names such as
            // "gatling_run"; categories 1, 6 or -1 fall to "pistol".
            switch (category) {
                case 2:
                    return "heavy";
                case 3:
                    return "heavyAlt";
                case 4:
                    return "gatling";
                case 5:
                    return "melee";
                default:
                    return "pistol";
            }
        }

        private static int id(String set, String name) {
            // Joins set and name with an underscore before hashing, so id("gatling", "run") hashes
            // "gatling_run".
            int id = PlatformService.hashString(set + "_" + name);
            // Records the bare name under the id for GunAnimRelation. Entries are only added,
            // never removed, so the map covers every set loaded so far, and reloading a set puts
            // the same keys again.
            animationNames.put(id, name);
            return id;
        }

        private static void loadAnimations(String set) {
            // Each member depends only on the set and its own name, so the order of these
            // assignments does not matter.
            BOARD_MOVE = id(set, "boardMove");
            BOARD_MOVE_AUTO = id(set, "boardMoveAuto");
            BOARD_SHOOT = id(set, "boardShoot");
            BOARD_UP = id(set, "boardUp");
            BOARD_UP_SHOOT = id(set, "boardUpShoot");
            DIE_1 = id(set, "die1");
            DIE_2 = id(set, "die2");
            EMPTY = id(set, "empty");
            FALL = id(set, "fall");
            FLIP = id(set, "flip");
            HURT = id(set, "hurt");
            IDLE = id(set, "idle");
            IDLE_ALTERNATE = id(set, "idleAlternate");
            IDLE_LOOP = id(set, "idleLoop");
            IDLE_TO_LOOP = id(set, "idleToLoop");
            IDLE_WEAPON_TYPE_1 = id(set, "idleWeaponType1");
            JUMP_LOOP = id(set, "jumpLoop");
            JUMP_LOOP_ALT = id(set, "jumpLoopAlt");
            JUMP_START = id(set, "jumpStart");
            JUMP_START_ALT = id(set, "jumpStartAlt");
            JUMP_WEAPON_TYPE_4 = id(set, "jumpWeaponType4");
            LAND = id(set, "land");
            LAND_MOVING = id(set, "landMoving");
            LAND_MOVING_ALT = id(set, "landMovingAlt");
            LIE = id(set, "lie");
            LIE_SHOOT = id(set, "lieShoot");
            LOOK_DOWN = id(set, "lookDown");
            LOOK_DOWN_SHOOT = id(set, "lookDownShoot");
            LOOK_UP = id(set, "lookUp");
            LOOK_UP_SHOOT = id(set, "lookUpShoot");
            PARACHUTE = id(set, "parachute");
            PICK_UP = id(set, "pickUp");
            PICK_UP_HOLD = id(set, "pickUpHold");
            RELOAD = id(set, "reload");
            RIDE = id(set, "ride");
            RIDE_ALT = id(set, "rideAlt");
            RIDE_ALT_IDLE = id(set, "rideAltIdle");
            RIDE_ALT_SHOOT = id(set, "rideAltShoot");
            RIDE_IDLE = id(set, "rideIdle");
            RIDE_SHOOT = id(set, "rideShoot");
            RUN = id(set, "run");
            RUN_RELOAD = id(set, "runReload");
            RUN_SHOOT = id(set, "runShoot");
            RUN_SHOOT_BEHIND = id(set, "runShootBehind");
            SPAWN = id(set, "spawn");
            STAND = id(set, "stand");
            STAND_AUTO_MOVE = id(set, "standAutoMove");
            STAND_REACTION = id(set, "standReaction");
            STAND_SHOOT = id(set, "standShoot");
            STAND_SHOOT_UP = id(set, "standShootUp");
            SWITCH = id(set, "switch");
            THROW = id(set, "throw");
            VEHICLE_ENTER = id(set, "vehicleEnter");
            VEHICLE_ENTER_MOUNT = id(set, "vehicleEnterMount");
            VEHICLE_ENTER_STATIONARY = id(set, "vehicleEnterStationary");
            VEHICLE_EXIT = id(set, "vehicleExit");
            VEHICLE_EXIT_MOUNT = id(set, "vehicleExitMount");
            VEHICLE_EXIT_STATIONARY = id(set, "vehicleExitStationary");
            VICTORY = id(set, "victory");
            VICTORY_LOOP = id(set, "victoryLoop");
            catchBulletAnim = id(set, "catchBullet");
            crouchAnim = id(set, "crouch");
            crouchShootAnim = id(set, "crouchShoot");
            crouchWalkAnim = id(set, "crouchWalk");
            dodgeAltAnim = id(set, "dodgeAlt");
            dodgeAnim = id(set, "dodge");
            doubleJumpAnim = id(set, "doubleJump");
            evadeAnim = id(set, "evade");
            // fallAnim repeats FALL's name. The same holds for hurtAnim, idleAnim, jumpStartAnim,
            // jumpStartAltAnim, landAnim, lookDownAnim, lookDownShootAnim, lookUpAnim,
            // lookUpShootAnim, runAnim, runShootAnim, standShootAnim and throwAnim with their
            // upper-case twins, so each pair holds one id.
            fallAnim = id(set, "fall");
            hurtAltAnim = id(set, "hurtAlt");
            hurtAnim = id(set, "hurt");
            idleAnim = id(set, "idle");
            introAnim = id(set, "intro");
            jumpAltAnim = id(set, "jumpAlt");
            jumpAnim = id(set, "jump");
            jumpShootAnim = id(set, "jumpShoot");
            jumpStartAltAnim = id(set, "jumpStartAlt");
            jumpStartAnim = id(set, "jumpStart");
            jumpStartShootAnim = id(set, "jumpStartShoot");
            landAnim = id(set, "land");
            landRunAnim = id(set, "landRun");
            landShootAnim = id(set, "landShoot");
            lookDownAnim = id(set, "lookDown");
            lookDownShootAnim = id(set, "lookDownShoot");
            lookUpAnim = id(set, "lookUp");
            lookUpShootAnim = id(set, "lookUpShoot");
            recoverAnim = id(set, "recover");
            runAltAnim = id(set, "runAlt");
            runAnim = id(set, "run");
            runShootAnim = id(set, "runShoot");
            runShootForwardAnim = id(set, "runShootForward");
            standShootAnim = id(set, "standShoot");
            throwAnim = id(set, "throw");
            turnAnim = id(set, "turn");
        }

        /**
         * Nested in Player, so it reads the private animationNames map directly.
         */
        public static class GunAnimRelation {
            /**
             * Returns the animation of the gun category's set that matches the given animation of
             * any set, or -1 when the animation has no match or already is that one.
             */
            public static int getAnimation(int animation, int category) {
                // Example with the pistol set loaded: for the hash of "pistol_run" and category 2,
                // the name is "run" and the set "heavy", so the hash of "heavy_run" is returned.
                // With category 0 the same id comes back and the answer is -1. An id from no
                // loaded set has no name and also gives -1.
                String name = animationNames.get(animation);
                if (name == null) {
                    return -1;
                }
                // Going through id also records the result in animationNames, but leaves the
                // Player fields holding the current set.
                int id = id(getWeaponSet(category), name);
                return id == animation ? -1 : id;
            }
        }
    }

    // The bullet skeletons' animation and type ids.
    public static class BulletState {
        /**
         * machineGunState, MACHINE_GUN and POWER_UPS.MACHINE_GUN all hash "machineGun" and are
         * equal; the State suffix is dropped like an Anim suffix.
         */
        public static final int machineGunState = PlatformService.hashString("machineGun");
        // Named like the other drones' bullet types (playerChaser, playerRocketLauncher).
        public static final int machineGunType = PlatformService.hashString("playerMachineGun");
        public static final int AIR_STRIKE_BOMB = PlatformService.hashString("airStrikeBomb");
        public static final int AIR_TARGET_MISSILE = PlatformService.hashString("airTargetMissile");
        public static final int AIRCRAFT_MISSILE_FLY = PlatformService.hashString("aircraftMissileFly");
        public static final int AIRCRAFT_MISSILE_IGNITE = PlatformService.hashString("aircraftMissileIgnite");
        public static final int AIRCRAFT_MISSILE_LAUNCH = PlatformService.hashString("aircraftMissileLaunch");
        public static final int AIRSTRIKE = PlatformService.hashString("airstrike");
        public static final int ANT_BOSS_BULLET = PlatformService.hashString("antBossBullet");
        public static final int ANT_MACHINE_GUN = PlatformService.hashString("antMachineGun");
        public static final int ARIES_BOSS_BULLET = PlatformService.hashString("ariesBossBullet");
        public static final int BAZOOKA = PlatformService.hashString("bazooka");
        public static final int BIG_HUMAN_BULLET = PlatformService.hashString("bigHumanBullet");
        public static final int BOUNCY_BALL = PlatformService.hashString("bouncyBall");
        public static final int BOUNCY_BOUNCE = PlatformService.hashString("bouncyBounce");
        public static final int BOUNCY_BOUNCE_CRITICAL = PlatformService.hashString("bouncyBounceCritical");
        public static final int BOUNCY_LAND = PlatformService.hashString("bouncyLand");
        public static final int BOUNCY_LAND_CRITICAL = PlatformService.hashString("bouncyLandCritical");
        public static final int CHASER = PlatformService.hashString("chaser");
        public static final int CHASER_BULLET = PlatformService.hashString("chaserBullet");
        public static final int CRAWLER_BULLET = PlatformService.hashString("crawlerBullet");
        public static final int DEFAULT = PlatformService.hashString("default");
        public static final int DEFAULT_BULLET = PlatformService.hashString("defaultBullet");
        public static final int FLYING_BOT_2_LASER = PlatformService.hashString("flyingBot2Laser");
        public static final int FLYING_BOT_LASER = PlatformService.hashString("flyingBotLaser");
        public static final int GRENADE = PlatformService.hashString("grenade");
        public static final int HAND_WEAK_SPOT_LOOP = PlatformService.hashString("handWeakSpotLoop");
        public static final int HAND_WEAK_SPOT_START = PlatformService.hashString("handWeakSpotStart");
        public static final int HELICOPTER_BOMB = PlatformService.hashString("helicopterBomb");
        public static final int HELICOPTER_MACHINE_GUN = PlatformService.hashString("helicopterMachineGun");
        public static final int HOVER_BOARD = PlatformService.hashString("hoverBoard");
        public static final int HUMAN_BULLET = PlatformService.hashString("humanBullet");
        public static final int HUMAN_MACHINE_GUN = PlatformService.hashString("humanMachineGun");
        public static final int HUMAN_TURRET = PlatformService.hashString("humanTurret");
        public static final int KOMODO_AIR = PlatformService.hashString("komodoAir");
        public static final int KOMODO_MISSILE = PlatformService.hashString("komodoMissile");
        public static final int KOMODO_TARGET_BULLET = PlatformService.hashString("komodoTargetBullet");
        public static final int LASER = PlatformService.hashString("laser");
        public static final int LASER_BULLET = PlatformService.hashString("laserBullet");
        public static final int MACHINE_GUN = PlatformService.hashString("machineGun");
        public static final int MACHINE_GUN_BULLET = PlatformService.hashString("machineGunBullet");
        public static final int MOTHER_TANK_BULLET = PlatformService.hashString("motherTankBullet");
        public static final int NINJA_BOSS_BULLET = PlatformService.hashString("ninjaBossBullet");
        public static final int PLAYER_HELICOPTER = PlatformService.hashString("playerHelicopter");
        public static final int RIFLE_BULLET = PlatformService.hashString("rifleBullet");
        public static final int ROBO_WITH_SHIELD_BULLET = PlatformService.hashString("roboWithShieldBullet");
        public static final int ROOF_BOMB = PlatformService.hashString("roofBomb");
        public static final int ROUND_BULLET = PlatformService.hashString("roundBullet");
        public static final int SLIDE = PlatformService.hashString("slide");
        public static final int SNIPER_MARKER = PlatformService.hashString("sniperMarker");
        public static final int SNIPER_MARKER_MISSILE = PlatformService.hashString("sniperMarkerMissile");
        public static final int SPACE_GRABBER_FALL = PlatformService.hashString("spaceGrabberFall");
        public static final int SPACE_GRABBER_GROUND = PlatformService.hashString("spaceGrabberGround");
        public static final int SUBMARINE_LASER = PlatformService.hashString("submarineLaser");
        public static final int TANK_1 = PlatformService.hashString("tank1");
        public static final int TANK_2 = PlatformService.hashString("tank2");
        public static final int TANK_4_GRENADE = PlatformService.hashString("tank4Grenade");
        public static final int TANK_5_CHASER = PlatformService.hashString("tank5Chaser");
        public static final int TANK_5_GRENADE = PlatformService.hashString("tank5Grenade");
        public static final int TANK_5_MACHINE_GUN = PlatformService.hashString("tank5MachineGun");
        public static final int TANK_MACHINE_GUN_BULLET = PlatformService.hashString("tankMachineGunBullet");
        public static final int WALL_TURRET_BULLET = PlatformService.hashString("wallTurretBullet");
        public static final int ZODIAC_BOSS_BULLET = PlatformService.hashString("zodiacBossBullet");
    }

    public static class CRAWLER {
        /**
         * Ids depend only on the name, so CRAWLER.idle equals FLYING_BOT.IDLE and every other
         * group's idle member. An id alone says nothing about which group or skeleton it came
         * from.
         */
        public static final int crawl = PlatformService.hashString("crawl");
        public static final int destroyed = PlatformService.hashString("destroyed");
        public static final int destroyedEnd = PlatformService.hashString("destroyedEnd");
        public static final int enter = PlatformService.hashString("enter");
        public static final int fall = PlatformService.hashString("fall");
        public static final int fireBallsEnd = PlatformService.hashString("fireBallsEnd");
        public static final int fireBallsLoop = PlatformService.hashString("fireBallsLoop");
        public static final int hit = PlatformService.hashString("hit");
        public static final int idle = PlatformService.hashString("idle");
        public static final int shootFireBalls = PlatformService.hashString("shootFireBalls");
        public static final int shootSpawner = PlatformService.hashString("shootSpawner");
        public static final int shootStraight = PlatformService.hashString("shootStraight");
        public static final int spawnerEnd = PlatformService.hashString("spawnerEnd");
        public static final int spawnerLoop = PlatformService.hashString("spawnerLoop");
        public static final int straightShotsEnd = PlatformService.hashString("straightShotsEnd");
        public static final int straightShotsLoop = PlatformService.hashString("straightShotsLoop");
        public static final int turn = PlatformService.hashString("turn");
        public static final int walk = PlatformService.hashString("walk");
    }

    public static class FLYING_BOT {
        public static final int FALL = PlatformService.hashString("fall");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int STUN = PlatformService.hashString("stun");
    }

    /**
     * Holds the same three names as FLYING_BOT, so its values are identical and the two groups
     * compare interchangeably.
     */
    public static class FLYING_BOT_2 {
        public static final int FALL = PlatformService.hashString("fall");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int STUN = PlatformService.hashString("stun");
    }

    public static class NINJA_BOSS {
        // Map attributes holding how often each attack goes into the attack pool.
        public static final String CHASER_COUNT_KEY = "chaserCount";
        public static final String DASH_COUNT_KEY = "dashCount";
        public static final String JUMP_ATTACK_COUNT_KEY = "jumpAttackCount";
        public static final String SHOOT_COUNT_KEY = "shootCount";
        /**
         * From here on the members are hashed ids, while the four keys above are plain strings.
         */
        public static final int AIM_LOOP = PlatformService.hashString("aimLoop");
        public static final int AIM_START = PlatformService.hashString("aimStart");
        public static final int CHASER_SHOOT = PlatformService.hashString("chaserShoot");
        public static final int CHASER_SHOOT_END = PlatformService.hashString("chaserShootEnd");
        public static final int CHASER_SHOOT_START = PlatformService.hashString("chaserShootStart");
        public static final int CHASER_SHOOT_WAIT = PlatformService.hashString("chaserShootWait");
        public static final int DASH = PlatformService.hashString("dash");
        public static final int DASH_END = PlatformService.hashString("dashEnd");
        public static final int DASH_START = PlatformService.hashString("dashStart");
        public static final int DIE = PlatformService.hashString("die");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int JUMP_LOOP = PlatformService.hashString("jumpLoop");
        public static final int JUMP_START = PlatformService.hashString("jumpStart");
        public static final int LAND = PlatformService.hashString("land");
        public static final int LAND_END = PlatformService.hashString("landEnd");
        /**
         * These drop their _ANIM part: the names hashed are "mixFrom" and "mixTo", not
         * "mixFromAnim" and "mixToAnim".
         */
        public static final int MIX_FROM_ANIM = PlatformService.hashString("mixFrom");
        public static final int MIX_TO_ANIM = PlatformService.hashString("mixTo");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int SHOOT_END = PlatformService.hashString("shootEnd");
        public static final int STUN_END = PlatformService.hashString("stunEnd");
        public static final int STUN_LOOP = PlatformService.hashString("stunLoop");
        public static final int STUN_START = PlatformService.hashString("stunStart");
        public static final int TELEPORT_IN = PlatformService.hashString("teleportIn");
        public static final int TELEPORT_OUT = PlatformService.hashString("teleportOut");
    }

    public static class TUTORIAL {
        // The tutorial scenes that levels show (scene animations named by the "sceneName" map
        // attribute); nothing in the code says which six, so these are the in-level ones of the
        // help screen's nine.
        public static final int VISIBLE_SCENE_1 = PlatformService.hashString("airStrike");
        public static final int VISIBLE_SCENE_2 = PlatformService.hashString("drone");
        public static final int VISIBLE_SCENE_3 = PlatformService.hashString("switchActivation");
        public static final int VISIBLE_SCENE_4 = PlatformService.hashString("tankEntry");
        public static final int VISIBLE_SCENE_5 = PlatformService.hashString("tankExit");
        public static final int VISIBLE_SCENE_6 = PlatformService.hashString("explosive");
        public static final int hide = PlatformService.hashString("hide");
        public static final int hold = PlatformService.hashString("hold");
        /**
         * panelAnimation hashes "panel", dropping its Animation suffix.
         */
        public static final int panelAnimation = PlatformService.hashString("panel");
        public static final int show = PlatformService.hashString("show");
    }

    public static class AERIAL_AI {
        /**
         * dieAnim and idleAnim hash "die" and "idle", so they equal HELICOPTER.dieAnim and every
         * group's idle member.
         */
        public static final int dieAnim = PlatformService.hashString("die");
        public static final int idleAnim = PlatformService.hashString("idle");
        public static final int SHOOT_BOTH_SPIKES = PlatformService.hashString("shootBothSpikes");
        public static final int SHOOT_LEFT_SPIKE = PlatformService.hashString("shootLeftSpike");
        public static final int SHOOT_RIGHT_SPIKE = PlatformService.hashString("shootRightSpike");
    }

    public static class AIR_STRIKER {
        /**
         * The whole group is this one id, the hash of "airStriker".
         */
        public static final int id = PlatformService.hashString("airStriker");
    }

    public static class ANT_BOSS {
        /**
         * Attacks come as separate start, loop or middle, and end names, as in RUN_ATTACK_START,
         * RUN_ATTACK and RUN_ATTACK_END. A state check has to list each phase it accepts.
         */
        public static final int ATTACK_END = PlatformService.hashString("attackEnd");
        public static final int ATTACK_START = PlatformService.hashString("attackStart");
        public static final int BOMB_ATTACK = PlatformService.hashString("bombAttack");
        public static final int BOMB_ATTACK_START = PlatformService.hashString("bombAttackStart");
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER_WALK = PlatformService.hashString("enterWalk");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int JUMP_BACK = PlatformService.hashString("jumpBack");
        public static final int JUMP_BACK_START = PlatformService.hashString("jumpBackStart");
        public static final int JUMP_FORWARD = PlatformService.hashString("jumpForward");
        public static final int LAND_BACK = PlatformService.hashString("landBack");
        public static final int LAND_FORWARD = PlatformService.hashString("landForward");
        public static final int RUN = PlatformService.hashString("run");
        public static final int RUN_ATTACK = PlatformService.hashString("runAttack");
        public static final int RUN_ATTACK_END = PlatformService.hashString("runAttackEnd");
        public static final int RUN_ATTACK_START = PlatformService.hashString("runAttackStart");
        public static final int RUN_END = PlatformService.hashString("runEnd");
        public static final int RUN_START = PlatformService.hashString("runStart");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int SHOOT_END = PlatformService.hashString("shootEnd");
        public static final int SHOOT_LOOP = PlatformService.hashString("shootLoop");
        public static final int SHOOT_START = PlatformService.hashString("shootStart");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int STAND_ATTACK = PlatformService.hashString("standAttack");
        public static final int STAND_ATTACK_END = PlatformService.hashString("standAttackEnd");
        public static final int STAND_ATTACK_LOOP = PlatformService.hashString("standAttackLoop");
        public static final int STAND_ATTACK_START = PlatformService.hashString("standAttackStart");
        public static final int WALK_ATTACK = PlatformService.hashString("walkAttack");
        public static final int WALK_ATTACK_LOOP = PlatformService.hashString("walkAttackLoop");
        public static final int WALK_ATTACK_START = PlatformService.hashString("walkAttackStart");
        public static final int WALK_ATTACK_STOP = PlatformService.hashString("walkAttackStop");
        public static final int WALK_BACKWARD = PlatformService.hashString("walkBackward");
        public static final int WALK_FORWARD = PlatformService.hashString("walkForward");
    }

    public static class ARMY_TRUCK {
        /**
         * id hashes "armyTruck", a different name from TRUCK.id's "truck". IDLE and IDLE_ANIM are
         * equal, as are STUN and STUN_ANIM, since the _ANIM part is not hashed.
         */
        public static final int id = PlatformService.hashString("armyTruck");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int IDLE_ANIM = PlatformService.hashString("idle");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int STUN_ANIM = PlatformService.hashString("stun");
        public static final int WALK_ANIM = PlatformService.hashString("walk");
    }

    public static class BIG_GUY {
        /**
         * Holds two spellings for many animations: DEATH_2 and deathAnim2, HIT_A and hitAnimA,
         * HURT and hurtAnim, KNOCKBACK and knockbackAnim, SHOOT_A to C and shootAnimA to C, SPAWN
         * and spawnAnim, STUN and stunAnim. hurtAnim2, hashing "hurt2", has no upper-case twin
         * here.
         */
        public static final int BOUNCE = PlatformService.hashString("bounce");
        public static final int DEATH = PlatformService.hashString("death");
        public static final int DEATH_2 = PlatformService.hashString("death2");
        public static final int deathAnim2 = PlatformService.hashString("death2");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int HIT = PlatformService.hashString("hit");
        public static final int HIT_A = PlatformService.hashString("hitA");
        public static final int HIT_REACTION = PlatformService.hashString("hitReaction");
        public static final int hitAnimA = PlatformService.hashString("hitA");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int hurtAnim = PlatformService.hashString("hurt");
        public static final int hurtAnim2 = PlatformService.hashString("hurt2");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int JUMP = PlatformService.hashString("jump");
        public static final int KILL_GUN_REACTION = PlatformService.hashString("killGunReaction");
        public static final int KILL_LAND = PlatformService.hashString("killLand");
        public static final int KNOCKBACK = PlatformService.hashString("knockback");
        public static final int knockbackAnim = PlatformService.hashString("knockback");
        public static final int LAND = PlatformService.hashString("land");
        public static final int LAND_3 = PlatformService.hashString("land3");
        public static final int MOVING_SHOOT = PlatformService.hashString("movingShoot");
        public static final int MOVING_SHOOT_UP = PlatformService.hashString("movingShootUp");
        public static final int RUN = PlatformService.hashString("run");
        /**
         * SHOOT_1 and SHOOT_A hash different names, "shoot1" and "shootA", so numbered and
         * lettered shots are separate animations.
         */
        public static final int SHOOT_1 = PlatformService.hashString("shoot1");
        public static final int SHOOT_2 = PlatformService.hashString("shoot2");
        public static final int SHOOT_3 = PlatformService.hashString("shoot3");
        public static final int SHOOT_A = PlatformService.hashString("shootA");
        public static final int SHOOT_B = PlatformService.hashString("shootB");
        public static final int SHOOT_C = PlatformService.hashString("shootC");
        public static final int shootAnimA = PlatformService.hashString("shootA");
        public static final int shootAnimB = PlatformService.hashString("shootB");
        public static final int shootAnimC = PlatformService.hashString("shootC");
        public static final int SPAWN = PlatformService.hashString("spawn");
        public static final int spawnAnim = PlatformService.hashString("spawn");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int STATIC_SHOOT = PlatformService.hashString("staticShoot");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int stunAnim = PlatformService.hashString("stun");
        public static final int WALK = PlatformService.hashString("walk");
        public static final int WALK_2 = PlatformService.hashString("walk2");
    }

    public static class BUG_SEMI_BOSS {
        /**
         * Four attacks, chaser, random, roof and spider, each with its own start, loop and end
         * name.
         */
        public static final int CHASER_ATTACK_END = PlatformService.hashString("chaserAttackEnd");
        public static final int CHASER_ATTACK_LOOP = PlatformService.hashString("chaserAttackLoop");
        public static final int CHASER_ATTACK_START = PlatformService.hashString("chaserAttackStart");
        public static final int DIE = PlatformService.hashString("die");
        public static final int DIE_GUI = PlatformService.hashString("dieGui");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int RANDOM_ATTACK_END = PlatformService.hashString("randomAttackEnd");
        public static final int RANDOM_ATTACK_LOOP = PlatformService.hashString("randomAttackLoop");
        public static final int RANDOM_ATTACK_START = PlatformService.hashString("randomAttackStart");
        public static final int ROOF_ATTACK_END = PlatformService.hashString("roofAttackEnd");
        public static final int ROOF_ATTACK_LOOP = PlatformService.hashString("roofAttackLoop");
        public static final int ROOF_ATTACK_START = PlatformService.hashString("roofAttackStart");
        public static final int SPIDER_ATTACK_END = PlatformService.hashString("spiderAttackEnd");
        public static final int SPIDER_ATTACK_LOOP = PlatformService.hashString("spiderAttackLoop");
        public static final int SPIDER_ATTACK_START = PlatformService.hashString("spiderAttackStart");
        public static final int WALK = PlatformService.hashString("walk");
    }

    public static class CollapsingPlatform {
        /**
         * Five looks (city, control room, default, glass, rocky) share the same four steps: idle,
         * shake, collapse and respawn. Each id hashes the look plus the step, such as
         * "glassShake". IDLE is the bare "idle", a different name from every look-specific idle.
         */
        public static final int CITY_COLLAPSE = PlatformService.hashString("cityCollapse");
        public static final int CITY_IDLE = PlatformService.hashString("cityIdle");
        public static final int CITY_RESPAWN = PlatformService.hashString("cityRespawn");
        public static final int CITY_SHAKE = PlatformService.hashString("cityShake");
        public static final int CONTROL_ROOM_COLLAPSE = PlatformService.hashString("controlRoomCollapse");
        public static final int CONTROL_ROOM_IDLE = PlatformService.hashString("controlRoomIdle");
        public static final int CONTROL_ROOM_RESPAWN = PlatformService.hashString("controlRoomRespawn");
        public static final int CONTROL_ROOM_SHAKE = PlatformService.hashString("controlRoomShake");
        public static final int DEFAULT_COLLAPSE = PlatformService.hashString("defaultCollapse");
        public static final int DEFAULT_IDLE = PlatformService.hashString("defaultIdle");
        public static final int DEFAULT_RESPAWN = PlatformService.hashString("defaultRespawn");
        public static final int DEFAULT_SHAKE = PlatformService.hashString("defaultShake");
        public static final int GLASS_COLLAPSE = PlatformService.hashString("glassCollapse");
        public static final int GLASS_IDLE = PlatformService.hashString("glassIdle");
        public static final int GLASS_RESPAWN = PlatformService.hashString("glassRespawn");
        public static final int GLASS_SHAKE = PlatformService.hashString("glassShake");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int ROCKY_COLLAPSE = PlatformService.hashString("rockyCollapse");
        public static final int ROCKY_IDLE = PlatformService.hashString("rockyIdle");
        public static final int ROCKY_RESPAWN = PlatformService.hashString("rockyRespawn");
        public static final int ROCKY_SHAKE = PlatformService.hashString("rockyShake");
    }

    public static class DANCING_BOT {
        public static final int arriveAnimId = PlatformService.hashString("arrive");
        public static final int ENTER = PlatformService.hashString("enter");
        /**
         * enterAnimId equals ENTER, both hashing "enter". arriveAnimId and walkAnimId drop AnimId
         * the same way.
         */
        public static final int enterAnimId = PlatformService.hashString("enter");
        public static final int readyAnim = PlatformService.hashString("ready");
        public static final int walkAnimId = PlatformService.hashString("walk");
    }

    public static class DROP_POD {
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int LAND = PlatformService.hashString("land");
    }

    public static class ELECTRIFIED_JELLY_FISH {
        public static final int ACTIVE = PlatformService.hashString("active");
        public static final int DIE = PlatformService.hashString("die");
        public static final int SPAWN = PlatformService.hashString("spawn");
    }

    public static class ELECTRIFIED_JELLY_FISH_BIG {
        /**
         * Repeats the small jellyfish's names, so each member here equals its
         * ELECTRIFIED_JELLY_FISH twin.
         */
        public static final int ACTIVE = PlatformService.hashString("active");
        public static final int DIE = PlatformService.hashString("die");
        public static final int SPAWN = PlatformService.hashString("spawn");
    }

    public static class EXPLOSIVE_OBJECT {
        /**
         * animId hashes the group's own name, "explosiveObject", like the id members of TRUCK and
         * ARMY_TRUCK.
         */
        public static final int animId = PlatformService.hashString("explosiveObject");
        public static final int BLAST = PlatformService.hashString("blast");
        public static final int DESTROYED = PlatformService.hashString("destroyed");
    }

    public static class FAT_GUY {
        /**
         * Every member here has a BIG_GUY member of the same name and so the same value; for
         * example, FAT_GUY.SHOOT_A equals BIG_GUY.SHOOT_A. BIG_GUY's aliases and extras such as
         * BOUNCE and JUMP are not repeated here.
         */
        public static final int DEATH = PlatformService.hashString("death");
        public static final int DEATH_2 = PlatformService.hashString("death2");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int HIT = PlatformService.hashString("hit");
        public static final int HIT_A = PlatformService.hashString("hitA");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int KNOCKBACK = PlatformService.hashString("knockback");
        public static final int LAND = PlatformService.hashString("land");
        public static final int LAND_3 = PlatformService.hashString("land3");
        public static final int RUN = PlatformService.hashString("run");
        public static final int SHOOT_1 = PlatformService.hashString("shoot1");
        public static final int SHOOT_2 = PlatformService.hashString("shoot2");
        public static final int SHOOT_3 = PlatformService.hashString("shoot3");
        public static final int SHOOT_A = PlatformService.hashString("shootA");
        public static final int SHOOT_B = PlatformService.hashString("shootB");
        public static final int SHOOT_C = PlatformService.hashString("shootC");
        public static final int SPAWN = PlatformService.hashString("spawn");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int WALK_2 = PlatformService.hashString("walk2");
    }

    public static class GIANT_ROBO {
        /**
         * Besides start, loop and end, the hand attack has a broken id and the regeneration an
         * interrupted id, each with its own name.
         */
        public static final int ANTICIPATED_ATTACK_END = PlatformService.hashString("anticipatedAttackEnd");
        public static final int ANTICIPATED_ATTACK_LOOP = PlatformService.hashString("anticipatedAttackLoop");
        public static final int ANTICIPATED_ATTACK_START = PlatformService.hashString("anticipatedAttackStart");
        public static final int CHASER_ATTACK = PlatformService.hashString("chaserAttack");
        public static final int CHASER_ATTACK_END = PlatformService.hashString("chaserAttackEnd");
        public static final int CHASER_ATTACK_LOOP = PlatformService.hashString("chaserAttackLoop");
        public static final int CHASER_ATTACK_START = PlatformService.hashString("chaserAttackStart");
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTRY = PlatformService.hashString("entry");
        public static final int ENTRY_TO_STAND = PlatformService.hashString("entryToStand");
        public static final int HAND_ATTACK_BROKEN = PlatformService.hashString("handAttackBroken");
        public static final int HAND_ATTACK_END = PlatformService.hashString("handAttackEnd");
        public static final int HAND_ATTACK_LOOP = PlatformService.hashString("handAttackLoop");
        public static final int HAND_ATTACK_START = PlatformService.hashString("handAttackStart");
        /**
         * The HP part is lower-cased whole: HP_REGEN_END hashes "hpRegenEnd".
         */
        public static final int HP_REGEN_END = PlatformService.hashString("hpRegenEnd");
        public static final int HP_REGEN_INTERRUPTED = PlatformService.hashString("hpRegenInterrupted");
        public static final int HP_REGEN_LOOP = PlatformService.hashString("hpRegenLoop");
        public static final int HP_REGEN_START = PlatformService.hashString("hpRegenStart");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int MISSILE_ATTACK_END = PlatformService.hashString("missileAttackEnd");
        public static final int MISSILE_ATTACK_FIRE = PlatformService.hashString("missileAttackFire");
        public static final int MISSILE_ATTACK_RECOVER = PlatformService.hashString("missileAttackRecover");
        public static final int MISSILE_ATTACK_START = PlatformService.hashString("missileAttackStart");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int WAIT = PlatformService.hashString("wait");
        public static final int WALK = PlatformService.hashString("walk");
        public static final int WALK_END = PlatformService.hashString("walkEnd");
    }

    public static class HAND {
        public static final int IN = PlatformService.hashString("in");
        public static final int PRESS = PlatformService.hashString("press");
    }

    public static class HELICOPTER {
        /**
         * Lower camel members drop their Anim suffix, so enterAnim hashes "enter". MACHINE_GUN_
         * members keep the prefix, so "machineGunIdle" is a different name from MACHINE_GUN.IDLE's
         * "idle".
         */
        public static final int dieAnim = PlatformService.hashString("die");
        public static final int DROP_BOMB_IDLE = PlatformService.hashString("dropBombIdle");
        public static final int DROP_BOMB_STUN = PlatformService.hashString("dropBombStun");
        public static final int enterAnim = PlatformService.hashString("enter");
        public static final int exitAnim = PlatformService.hashString("exit");
        public static final int flyAnim = PlatformService.hashString("fly");
        public static final int hurtAnim = PlatformService.hashString("hurt");
        public static final int MACHINE_GUN_CROUCH = PlatformService.hashString("machineGunCrouch");
        public static final int MACHINE_GUN_FALL = PlatformService.hashString("machineGunFall");
        public static final int MACHINE_GUN_IDLE = PlatformService.hashString("machineGunIdle");
        public static final int MACHINE_GUN_STUN = PlatformService.hashString("machineGunStun");
        public static final int MACHINE_GUN_WALK = PlatformService.hashString("machineGunWalk");
        public static final int readyAnim = PlatformService.hashString("ready");
        public static final int turnAnim = PlatformService.hashString("turn");
    }

    public static class HUD_WAVE_COUNT {
        /**
         * Members are hashed exactly as written: timerIntroSecond hashes "timerIntroSecond". Both
         * intros come in four ids: the plain one, then Second to Fourth.
         */
        public static final int countdownEnd = PlatformService.hashString("countdownEnd");
        public static final int countdownLoop = PlatformService.hashString("countdownLoop");
        public static final int countdownStart = PlatformService.hashString("countdownStart");
        public static final int timerIntro = PlatformService.hashString("timerIntro");
        public static final int timerIntroFourth = PlatformService.hashString("timerIntroFourth");
        public static final int timerIntroSecond = PlatformService.hashString("timerIntroSecond");
        public static final int timerIntroThird = PlatformService.hashString("timerIntroThird");
        public static final int waveIdle = PlatformService.hashString("waveIdle");
        public static final int waveIntro = PlatformService.hashString("waveIntro");
        public static final int waveIntroFourth = PlatformService.hashString("waveIntroFourth");
        public static final int waveIntroSecond = PlatformService.hashString("waveIntroSecond");
        public static final int waveIntroThird = PlatformService.hashString("waveIntroThird");
    }

    public static class HUMAN_BIKE {
        public static final int DIE = PlatformService.hashString("die");
        public static final int RIDE = PlatformService.hashString("ride");
    }

    public static class HUMAN_JUMP {
        public static final int bazookaJump = PlatformService.hashString("bazookaJump");
        public static final int chaserJump = PlatformService.hashString("chaserJump");
        /**
         * Jump variants carry a prefix (pistolJump, bazookaJump, shieldJump), while jumpStart,
         * jumpFall, jumpLand and the three roll steps have none.
         */
        public static final int heavyJump = PlatformService.hashString("heavyJump");
        public static final int jumpFall = PlatformService.hashString("jumpFall");
        public static final int jumpLand = PlatformService.hashString("jumpLand");
        public static final int jumpStart = PlatformService.hashString("jumpStart");
        public static final int pistolJump = PlatformService.hashString("pistolJump");
        public static final int rollFall = PlatformService.hashString("rollFall");
        public static final int rollLand = PlatformService.hashString("rollLand");
        public static final int rollStart = PlatformService.hashString("rollStart");
        public static final int shieldJump = PlatformService.hashString("shieldJump");
    }

    public static class HUMAN_ON_PARACHUTE {
        /**
         * Weapon and body members keep their prefix in the name, as in pistolAttack1 or
         * heavyGunAttack1, so they stay separate from the plain attack ids.
         */
        public static final int ATTACK_1 = PlatformService.hashString("attack1");
        public static final int ATTACK_2 = PlatformService.hashString("attack2");
        public static final int ATTACK_3 = PlatformService.hashString("attack3");
        /**
         * Anim is dropped from the middle too: attackAnim1 hashes "attack1" and equals ATTACK_1.
         * FALL equals fallAnim, and STAND equals standAnim.
         */
        public static final int attackAnim1 = PlatformService.hashString("attack1");
        public static final int attackAnim2 = PlatformService.hashString("attack2");
        public static final int attackAnim3 = PlatformService.hashString("attack3");
        public static final int AUTO_AIM = PlatformService.hashString("autoAim");
        public static final int BAZOOKA_ATTACK_1 = PlatformService.hashString("bazookaAttack1");
        public static final int BAZOOKA_ATTACK_2 = PlatformService.hashString("bazookaAttack2");
        public static final int BAZOOKA_ATTACK_3 = PlatformService.hashString("bazookaAttack3");
        public static final int BAZOOKA_STAND = PlatformService.hashString("bazookaStand");
        public static final int BIG_GUY_ATTACK_1 = PlatformService.hashString("bigGuyAttack1");
        public static final int BIG_GUY_ATTACK_2 = PlatformService.hashString("bigGuyAttack2");
        public static final int BIG_GUY_ATTACK_3 = PlatformService.hashString("bigGuyAttack3");
        public static final int BIG_GUY_STAND = PlatformService.hashString("bigGuyStand");
        public static final int CHASER_ATTACK_1 = PlatformService.hashString("chaserAttack1");
        public static final int CHASER_ATTACK_2 = PlatformService.hashString("chaserAttack2");
        public static final int CHASER_ATTACK_3 = PlatformService.hashString("chaserAttack3");
        public static final int CHASER_STAND = PlatformService.hashString("chaserStand");
        public static final int CUT = PlatformService.hashString("cut");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int FALL_IDLE = PlatformService.hashString("fallIdle");
        public static final int fallAnim = PlatformService.hashString("fall");
        public static final int FAT_GUY_ATTACK_1 = PlatformService.hashString("fatGuyAttack1");
        public static final int FAT_GUY_ATTACK_2 = PlatformService.hashString("fatGuyAttack2");
        public static final int FAT_GUY_ATTACK_3 = PlatformService.hashString("fatGuyAttack3");
        public static final int FAT_GUY_STAND = PlatformService.hashString("fatGuyStand");
        public static final int GUN_ATTACK_1 = PlatformService.hashString("gunAttack1");
        public static final int GUN_ATTACK_2 = PlatformService.hashString("gunAttack2");
        public static final int GUN_ATTACK_3 = PlatformService.hashString("gunAttack3");
        public static final int GUN_STAND = PlatformService.hashString("gunStand");
        public static final int heavyGunAttack1 = PlatformService.hashString("heavyGunAttack1");
        public static final int heavyGunAttack2 = PlatformService.hashString("heavyGunAttack2");
        public static final int heavyGunAttack3 = PlatformService.hashString("heavyGunAttack3");
        public static final int heavyGunStand = PlatformService.hashString("heavyGunStand");
        public static final int idleAnim = PlatformService.hashString("idle");
        public static final int KNIFE_ATTACK_1 = PlatformService.hashString("knifeAttack1");
        public static final int KNIFE_ATTACK_2 = PlatformService.hashString("knifeAttack2");
        public static final int KNIFE_ATTACK_3 = PlatformService.hashString("knifeAttack3");
        public static final int KNIFE_STAND = PlatformService.hashString("knifeStand");
        public static final int LARGE_ATTACK_1 = PlatformService.hashString("largeAttack1");
        public static final int LARGE_ATTACK_2 = PlatformService.hashString("largeAttack2");
        public static final int LARGE_ATTACK_3 = PlatformService.hashString("largeAttack3");
        public static final int LARGE_STAND = PlatformService.hashString("largeStand");
        public static final int PARACHUTE_IDLE = PlatformService.hashString("parachuteIdle");
        public static final int pistolAttack1 = PlatformService.hashString("pistolAttack1");
        public static final int pistolAttack2 = PlatformService.hashString("pistolAttack2");
        public static final int pistolAttack3 = PlatformService.hashString("pistolAttack3");
        public static final int pistolStand = PlatformService.hashString("pistolStand");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int SMALL_ATTACK_1 = PlatformService.hashString("smallAttack1");
        public static final int SMALL_ATTACK_2 = PlatformService.hashString("smallAttack2");
        public static final int SMALL_ATTACK_3 = PlatformService.hashString("smallAttack3");
        public static final int SMALL_GUY_ATTACK_1 = PlatformService.hashString("smallGuyAttack1");
        public static final int SMALL_GUY_ATTACK_2 = PlatformService.hashString("smallGuyAttack2");
        public static final int SMALL_GUY_ATTACK_3 = PlatformService.hashString("smallGuyAttack3");
        public static final int SMALL_GUY_STAND = PlatformService.hashString("smallGuyStand");
        public static final int SMALL_STAND = PlatformService.hashString("smallStand");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int standAnim = PlatformService.hashString("stand");
    }

    public static class HUMAN_SWIMING {
        /**
         * STUN and stun are the same hash. Lower camel members such as heavyGunFall and pistolIdle
         * are hashed as written, so they differ from the weapon-free FALL and IDLE.
         */
        public static final int BAZOOKA_FALL = PlatformService.hashString("bazookaFall");
        public static final int BAZOOKA_IDLE = PlatformService.hashString("bazookaIdle");
        public static final int BAZOOKA_LAND = PlatformService.hashString("bazookaLand");
        public static final int BAZOOKA_SPAWN = PlatformService.hashString("bazookaSpawn");
        public static final int BAZOOKA_WALK = PlatformService.hashString("bazookaWalk");
        public static final int BIG_GUY_SWIM = PlatformService.hashString("bigGuySwim");
        public static final int BIG_GUY_SWIM_ATTACK_1 = PlatformService.hashString("bigGuySwimAttack1");
        public static final int BIG_GUY_SWIM_ATTACK_2 = PlatformService.hashString("bigGuySwimAttack2");
        public static final int BIG_GUY_SWIM_ATTACK_3 = PlatformService.hashString("bigGuySwimAttack3");
        public static final int BIG_GUY_SWIM_HURT = PlatformService.hashString("bigGuySwimHurt");
        public static final int CHASER_FALL = PlatformService.hashString("chaserFall");
        public static final int CHASER_IDLE = PlatformService.hashString("chaserIdle");
        public static final int CHASER_LAND = PlatformService.hashString("chaserLand");
        public static final int CHASER_SPAWN = PlatformService.hashString("chaserSpawn");
        public static final int CHASER_WALK = PlatformService.hashString("chaserWalk");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int FAT_GUY_FALL = PlatformService.hashString("fatGuyFall");
        public static final int FAT_GUY_IDLE = PlatformService.hashString("fatGuyIdle");
        public static final int FAT_GUY_LAND = PlatformService.hashString("fatGuyLand");
        public static final int FAT_GUY_SPAWN = PlatformService.hashString("fatGuySpawn");
        public static final int FAT_GUY_WALK = PlatformService.hashString("fatGuyWalk");
        public static final int heavyGunFall = PlatformService.hashString("heavyGunFall");
        public static final int heavyGunIdle = PlatformService.hashString("heavyGunIdle");
        public static final int heavyGunLand = PlatformService.hashString("heavyGunLand");
        public static final int heavyGunSpawn = PlatformService.hashString("heavyGunSpawn");
        public static final int heavyGunWalk = PlatformService.hashString("heavyGunWalk");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int knifeFall = PlatformService.hashString("knifeFall");
        public static final int knifeIdle = PlatformService.hashString("knifeIdle");
        public static final int knifeWalk = PlatformService.hashString("knifeWalk");
        public static final int LAND = PlatformService.hashString("land");
        public static final int pistolFall = PlatformService.hashString("pistolFall");
        public static final int pistolIdle = PlatformService.hashString("pistolIdle");
        public static final int pistolLand = PlatformService.hashString("pistolLand");
        public static final int pistolSpawn = PlatformService.hashString("pistolSpawn");
        public static final int pistolWalk = PlatformService.hashString("pistolWalk");
        public static final int SMALL_GUY_FALL = PlatformService.hashString("smallGuyFall");
        public static final int SMALL_GUY_IDLE = PlatformService.hashString("smallGuyIdle");
        public static final int SMALL_GUY_LAND = PlatformService.hashString("smallGuyLand");
        public static final int SMALL_GUY_SPAWN = PlatformService.hashString("smallGuySpawn");
        public static final int SMALL_GUY_SWIM = PlatformService.hashString("smallGuySwim");
        public static final int SMALL_GUY_SWIM_ATTACK_1 = PlatformService.hashString("smallGuySwimAttack1");
        public static final int SMALL_GUY_SWIM_ATTACK_2 = PlatformService.hashString("smallGuySwimAttack2");
        public static final int SMALL_GUY_SWIM_ATTACK_3 = PlatformService.hashString("smallGuySwimAttack3");
        public static final int SMALL_GUY_SWIM_HURT = PlatformService.hashString("smallGuySwimHurt");
        public static final int SMALL_GUY_WALK = PlatformService.hashString("smallGuyWalk");
        public static final int SPAWN = PlatformService.hashString("spawn");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int stun = PlatformService.hashString("stun");
        public static final int SWIM_IDLE = PlatformService.hashString("swimIdle");
        public static final int WALK_2 = PlatformService.hashString("walk2");
    }

    public static class HUMAN_TURRET {
        /**
         * These are the turret's own animation names and share no value with
         * BulletState.HUMAN_TURRET, which hashes "humanTurret".
         */
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int ATTACK_END = PlatformService.hashString("attackEnd");
        public static final int ATTACK_START = PlatformService.hashString("attackStart");
        public static final int DIE = PlatformService.hashString("die");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SHOOT = PlatformService.hashString("shoot");
    }

    public static class JUM_SEMI_BOSS {
        /**
         * Phase digits join the word before them, so PHASE1_IDLE hashes "phase1Idle". Transforms
         * exist only into phase 2 and phase 3.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int PHASE1_IDLE = PlatformService.hashString("phase1Idle");
        public static final int PHASE1_JUMP = PlatformService.hashString("phase1Jump");
        public static final int PHASE1_RECOVER = PlatformService.hashString("phase1Recover");
        public static final int PHASE1_SPAWN = PlatformService.hashString("phase1Spawn");
        public static final int PHASE2_IDLE = PlatformService.hashString("phase2Idle");
        public static final int PHASE2_JUMP = PlatformService.hashString("phase2Jump");
        public static final int PHASE2_RECOVER = PlatformService.hashString("phase2Recover");
        public static final int PHASE2_SPAWN = PlatformService.hashString("phase2Spawn");
        public static final int PHASE3_IDLE = PlatformService.hashString("phase3Idle");
        public static final int PHASE3_JUMP = PlatformService.hashString("phase3Jump");
        public static final int PHASE3_RECOVER = PlatformService.hashString("phase3Recover");
        public static final int PHASE3_SPAWN = PlatformService.hashString("phase3Spawn");
        public static final int PUNCH_ATTACK = PlatformService.hashString("punchAttack");
        public static final int TRANSFORM_PHASE2 = PlatformService.hashString("transformPhase2");
        public static final int TRANSFORM_PHASE3 = PlatformService.hashString("transformPhase3");
        public static final int UPPER_ATTACK = PlatformService.hashString("upperAttack");
    }

    public static class KOMODO_BOSS {
        /**
         * Most attacks use start, fire and end names, some with an extra recover, ready or aim
         * step. DINO_TO_HELI and VEHICLE_TO_DINO are separate ids from the movement ids DINO_RUN,
         * HELI_FLY and VEHICLE_RUN.
         */
        public static final int AIR_SHOOT_END = PlatformService.hashString("airShootEnd");
        public static final int AIR_SHOOT_FIRE = PlatformService.hashString("airShootFire");
        public static final int AIR_SHOOT_RECOVER = PlatformService.hashString("airShootRecover");
        public static final int AIR_SHOOT_START = PlatformService.hashString("airShootStart");
        public static final int BOUNCE_BALL_END = PlatformService.hashString("bounceBallEnd");
        public static final int BOUNCE_BALL_FIRE = PlatformService.hashString("bounceBallFire");
        public static final int BOUNCE_BALL_START = PlatformService.hashString("bounceBallStart");
        public static final int CONSTANT_SHOOT_END = PlatformService.hashString("constantShootEnd");
        public static final int CONSTANT_SHOOT_LOOP = PlatformService.hashString("constantShootLoop");
        public static final int CONSTANT_SHOOT_START = PlatformService.hashString("constantShootStart");
        public static final int DESTROY_AIR_GUN = PlatformService.hashString("destroyAirGun");
        public static final int DESTROY_BACK_BODY = PlatformService.hashString("destroyBackBody");
        public static final int DESTROY_MISSILE_GUN = PlatformService.hashString("destroyMissileGun");
        public static final int DIE = PlatformService.hashString("die");
        public static final int DINO_RUN = PlatformService.hashString("dinoRun");
        public static final int DINO_TO_HELI = PlatformService.hashString("dinoToHeli");
        public static final int ENTER_SCREEN = PlatformService.hashString("enterScreen");
        public static final int GRENADE_SHOOT_END = PlatformService.hashString("grenadeShootEnd");
        public static final int GRENADE_SHOOT_FIRE = PlatformService.hashString("grenadeShootFire");
        public static final int GRENADE_SHOOT_START = PlatformService.hashString("grenadeShootStart");
        public static final int HELI_FLY = PlatformService.hashString("heliFly");
        public static final int IDLE_BLEND_FROM = PlatformService.hashString("idleBlendFrom");
        public static final int IDLE_BLEND_TO = PlatformService.hashString("idleBlendTo");
        public static final int LASER_CHASE_FIRE = PlatformService.hashString("laserChaseFire");
        public static final int LASER_CHASE_START = PlatformService.hashString("laserChaseStart");
        public static final int LASER_SHOOT_AIM = PlatformService.hashString("laserShootAim");
        public static final int LASER_SHOOT_END = PlatformService.hashString("laserShootEnd");
        public static final int LASER_SHOOT_START = PlatformService.hashString("laserShootStart");
        public static final int MISSILE_SHOOT_END = PlatformService.hashString("missileShootEnd");
        public static final int MISSILE_SHOOT_FIRE = PlatformService.hashString("missileShootFire");
        public static final int MISSILE_SHOOT_READY = PlatformService.hashString("missileShootReady");
        public static final int MISSILE_SHOOT_START = PlatformService.hashString("missileShootStart");
        public static final int ROTATIONAL_SHOOT_END = PlatformService.hashString("rotationalShootEnd");
        public static final int ROTATIONAL_SHOOT_FIRE = PlatformService.hashString("rotationalShootFire");
        public static final int ROTATIONAL_SHOOT_START = PlatformService.hashString("rotationalShootStart");
        public static final int SPIRAL_ATTACK_END = PlatformService.hashString("spiralAttackEnd");
        public static final int SPIRAL_ATTACK_FIRE = PlatformService.hashString("spiralAttackFire");
        public static final int SPIRAL_ATTACK_START = PlatformService.hashString("spiralAttackStart");
        public static final int TARGET_SHOOT_AIM = PlatformService.hashString("targetShootAim");
        public static final int TARGET_SHOOT_END = PlatformService.hashString("targetShootEnd");
        public static final int TARGET_SHOOT_FIRE = PlatformService.hashString("targetShootFire");
        public static final int TARGET_SHOOT_START = PlatformService.hashString("targetShootStart");
        public static final int VEHICLE_RUN = PlatformService.hashString("vehicleRun");
        public static final int VEHICLE_TO_DINO = PlatformService.hashString("vehicleToDino");
    }

    public static class LASER {
        public static final int IDLE = PlatformService.hashString("idle");
        /**
         * NO_ANIMATION is an ordinary hash of "noAnimation", not 0 or -1, so it compares like any
         * other id.
         */
        public static final int NO_ANIMATION = PlatformService.hashString("noAnimation");
        public static final int SHOOT = PlatformService.hashString("shoot");
    }

    public static class MACHINE_GUN {
        /**
         * IDLE and idleAnim, and SHOOT and shootAnim, are the same two ids under both spellings.
         */
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int idleAnim = PlatformService.hashString("idle");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int shootAnim = PlatformService.hashString("shoot");
    }

    public static class MOTHER_BOT {
        /**
         * TO_RIDEABLE and RIDEABLE are separate names. MOVE_FORWARD and MOVE_BACKWARD equal
         * MOTHER_TANK's members of the same names.
         */
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int ENTER_LOOP = PlatformService.hashString("enterLoop");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int MOVE_BACKWARD = PlatformService.hashString("moveBackward");
        public static final int MOVE_FORWARD = PlatformService.hashString("moveForward");
        public static final int READY = PlatformService.hashString("ready");
        public static final int RIDEABLE = PlatformService.hashString("rideable");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int TO_RIDEABLE = PlatformService.hashString("toRideable");
        public static final int TURN = PlatformService.hashString("turn");
        public static final int WALK = PlatformService.hashString("walk");
    }

    public static class MOTHER_TANK {
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int DIE = PlatformService.hashString("die");
        public static final int IDLE = PlatformService.hashString("idle");
        /**
         * MOVE is a third name beside MOVE_FORWARD and MOVE_BACKWARD, so a check listing only the
         * directed two does not match it.
         */
        public static final int MOVE = PlatformService.hashString("move");
        public static final int MOVE_BACKWARD = PlatformService.hashString("moveBackward");
        public static final int MOVE_FORWARD = PlatformService.hashString("moveForward");
        public static final int STAND = PlatformService.hashString("stand");
    }

    public static class PARACHUTE {
        /**
         * Shared by name with other groups: PARACHUTE.LAND equals SMALL_GUY.LAND and every other
         * land member.
         */
        public static final int DEPLOY = PlatformService.hashString("deploy");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int LAND = PlatformService.hashString("land");
    }

    public static class pauseAnimConstants {
        /**
         * Named in lower camel case like its members. close, closeSettings, settingsClose and
         * settingsClosed are four different names and so four ids.
         */
        public static final int close = PlatformService.hashString("close");
        public static final int closeSettings = PlatformService.hashString("closeSettings");
        public static final int credits = PlatformService.hashString("credits");
        public static final int idle = PlatformService.hashString("idle");
        public static final int musicOff = PlatformService.hashString("musicOff");
        public static final int musicOn = PlatformService.hashString("musicOn");
        public static final int open = PlatformService.hashString("open");
        public static final int openFromPause = PlatformService.hashString("openFromPause");
        public static final int openSettings = PlatformService.hashString("openSettings");
        public static final int pauseEnter = PlatformService.hashString("pauseEnter");
        public static final int pauseExit = PlatformService.hashString("pauseExit");
        public static final int pauseIdle = PlatformService.hashString("pauseIdle");
        public static final int quit = PlatformService.hashString("quit");
        public static final int restart = PlatformService.hashString("restart");
        public static final int resume = PlatformService.hashString("resume");
        public static final int selectButton1 = PlatformService.hashString("selectButton1");
        public static final int selectButton2 = PlatformService.hashString("selectButton2");
        public static final int selectCustom = PlatformService.hashString("selectCustom");
        public static final int settingsClose = PlatformService.hashString("settingsClose");
        public static final int settingsClosed = PlatformService.hashString("settingsClosed");
        public static final int settingsClosedIdle = PlatformService.hashString("settingsClosedIdle");
        public static final int settingsIdle = PlatformService.hashString("settingsIdle");
        public static final int settingsOpen = PlatformService.hashString("settingsOpen");
        public static final int settingsOpenIdle = PlatformService.hashString("settingsOpenIdle");
        public static final int soundOff = PlatformService.hashString("soundOff");
        public static final int soundOn = PlatformService.hashString("soundOn");
        public static final int vibrationOff = PlatformService.hashString("vibrationOff");
        public static final int vibrationOn = PlatformService.hashString("vibrationOn");
    }

    public static class PLANE_BOMB_THROWER {
        public static final int DIE = PlatformService.hashString("die");
        public static final int IDLE = PlatformService.hashString("idle");
    }

    public static class PLANE_SMASHER {
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int DIE = PlatformService.hashString("die");
        public static final int FLY = PlatformService.hashString("fly");
        public static final int IDLE = PlatformService.hashString("idle");
    }

    public static class PlayerDrone {
        /**
         * Three drone kinds, chaser, heavy and machine gun, each with stand, attack and death
         * names hashed without the Anim suffix: machineGunAttackAnim hashes "machineGunAttack".
         */
        public static final int chaserAttackAnim = PlatformService.hashString("chaserAttack");
        public static final int chaserDeathAnim = PlatformService.hashString("chaserDeath");
        public static final int chaserStandAnim = PlatformService.hashString("chaserStand");
        public static final int heavyAttackAnim = PlatformService.hashString("heavyAttack");
        public static final int heavyDeathAnim = PlatformService.hashString("heavyDeath");
        public static final int heavyStandAnim = PlatformService.hashString("heavyStand");
        public static final int machineGunAttackAnim = PlatformService.hashString("machineGunAttack");
        public static final int machineGunDeathAnim = PlatformService.hashString("machineGunDeath");
        public static final int machineGunStandAnim = PlatformService.hashString("machineGunStand");
    }

    public static class POLICEJEEP {
        /**
         * Chase endings come in front and back versions, CHASE_END_FRONT and CHASE_END_BACK, as
         * separate ids.
         */
        public static final int CHASE_END_BACK = PlatformService.hashString("chaseEndBack");
        public static final int CHASE_END_FRONT = PlatformService.hashString("chaseEndFront");
        public static final int COMING_FRONT = PlatformService.hashString("comingFront");
        public static final int CRASH = PlatformService.hashString("crash");
        public static final int DIE = PlatformService.hashString("die");
        public static final int DRIVE = PlatformService.hashString("drive");
        public static final int FOLLOW = PlatformService.hashString("follow");
        public static final int FOLLOW_FROM_FRONT = PlatformService.hashString("followFromFront");
        public static final int GOING_BACK = PlatformService.hashString("goingBack");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int STOP = PlatformService.hashString("stop");
    }

    public static class POWER_UPS {
        public static final int ADRENALINE = PlatformService.hashString("adrenaline");
        /**
         * AIRSTRIKE and MACHINE_GUN hash the same names as BulletState.AIRSTRIKE and
         * BulletState.MACHINE_GUN and equal them.
         */
        public static final int AIRSTRIKE = PlatformService.hashString("airstrike");
        public static final int BLOB_SHOT_GUN = PlatformService.hashString("blobShotGun");
        public static final int BOX_IDLE = PlatformService.hashString("boxIdle");
        public static final int BOX_OPEN = PlatformService.hashString("boxOpen");
        public static final int CHASER_DRONE = PlatformService.hashString("chaserDrone");
        public static final int FIRE_GUN = PlatformService.hashString("fireGun");
        public static final int FLYING_AD_IDLE = PlatformService.hashString("flyingAdIdle");
        public static final int FLYING_IDLE = PlatformService.hashString("flyingIdle");
        public static final int FLYING_RELEASE = PlatformService.hashString("flyingRelease");
        public static final int HAMMER_GUN = PlatformService.hashString("hammerGun");
        public static final int HEALTH = PlatformService.hashString("health");
        public static final int HEAVY_DRONE = PlatformService.hashString("heavyDrone");
        public static final int KNIVES = PlatformService.hashString("knives");
        public static final int LASER_GUN = PlatformService.hashString("laserGun");
        public static final int LASER_SHOT_GUN = PlatformService.hashString("laserShotGun");
        public static final int LIFE_UP = PlatformService.hashString("lifeUp");
        public static final int MACHINE_GUN = PlatformService.hashString("machineGun");
        /**
         * MG_DRONE hashes "mgDrone": the abbreviation is kept as written.
         */
        public static final int MG_DRONE = PlatformService.hashString("mgDrone");
        public static final int NINJA_BLADES = PlatformService.hashString("ninjaBlades");
        public static final int NUCLEAR_BLASTER = PlatformService.hashString("nuclearBlaster");
        public static final int PLASMA_GUN = PlatformService.hashString("plasmaGun");
        public static final int PROTON_GUN = PlatformService.hashString("protonGun");
        public static final int REFILL_CRATE = PlatformService.hashString("refillCrate");
        public static final int ROCKET_LAUNCHER = PlatformService.hashString("rocketLauncher");
        public static final int SHIELD = PlatformService.hashString("shield");
        public static final int SHOT_GUN = PlatformService.hashString("shotGun");
        public static final int SLOW_MO = PlatformService.hashString("slowMo");
        public static final int SUPER_MACHINE_GUN = PlatformService.hashString("superMachineGun");
        public static final int THUNDER_GUN = PlatformService.hashString("thunderGun");
        public static final int WEAPON_X = PlatformService.hashString("weaponX");
        public static final int WIDE_GUN = PlatformService.hashString("wideGun");
    }

    public static class ROBO_WITH_SHIELD {
        /**
         * Idle and walk come in shooter and smacker versions, and the shield has raise, hold and
         * lower names.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int IDLE_SHOOTER = PlatformService.hashString("idleShooter");
        public static final int IDLE_SMACKER = PlatformService.hashString("idleSmacker");
        public static final int SHIELD_HOLD = PlatformService.hashString("shieldHold");
        public static final int SHIELD_LOWER = PlatformService.hashString("shieldLower");
        public static final int SHIELD_RAISE = PlatformService.hashString("shieldRaise");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int SMACK = PlatformService.hashString("smack");
        public static final int WALK_SHOOTER = PlatformService.hashString("walkShooter");
        public static final int WALK_SMACKER = PlatformService.hashString("walkSmacker");
    }

    public static class RUNNING_BOMB {
        /**
         * RUN equals SENSOR_BOMB.RUN and every other "run" member.
         */
        public static final int RUN = PlatformService.hashString("run");
    }

    public static class SEMI_BOSS_MOTHER_SPAWNER {
        public static final int DIE = PlatformService.hashString("die");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SPAWN_ENEMY = PlatformService.hashString("spawnEnemy");
    }

    public static class SENSOR_BOMB {
        public static final int ALERT = PlatformService.hashString("alert");
        public static final int EXPLODE = PlatformService.hashString("explode");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int RUN = PlatformService.hashString("run");
        public static final int WALK = PlatformService.hashString("walk");
    }

    public static class SMALL_BUG_BOT {
        /**
         * All three members are hashes despite their suffixes: CRAWL_ANIM_ID and IDLE_ANIM_ID drop
         * ANIM_ID, and STUN_ANIM_NAME holds the id of "stun", not a string.
         */
        public static final int CRAWL_ANIM_ID = PlatformService.hashString("crawl");
        public static final int IDLE_ANIM_ID = PlatformService.hashString("idle");
        public static final int STUN_ANIM_NAME = PlatformService.hashString("stun");
    }

    public static class SMALL_GUY {
        /**
         * The largest alias set: death2, DEATH_2 and deathAnim2 are one id. So are HIT_A, hitA and
         * hitAnimA; KNOCKBACK, knockback and knockbackAnim; LAND_3, land3 and landAnim3; STUN,
         * stun and stunAnim; and the SHOOT_A to C, shootA to C and shootAnimA to C triples.
         */
        public static final int ATTACK = PlatformService.hashString("attack");
        public static final int DEATH = PlatformService.hashString("death");
        public static final int death2 = PlatformService.hashString("death2");
        public static final int DEATH_2 = PlatformService.hashString("death2");
        public static final int DEATH_ALT = PlatformService.hashString("deathAlt");
        public static final int deathAnim2 = PlatformService.hashString("death2");
        public static final int DIE = PlatformService.hashString("die");
        /**
         * DEATH, DEATH_ALT, DIE and DIE_2 are four different names; DIE_2 ("die2") is not DEATH_2
         * ("death2").
         */
        public static final int DIE_2 = PlatformService.hashString("die2");
        public static final int DIE_FIRE = PlatformService.hashString("dieFire");
        public static final int DIE_KNOCKBACK = PlatformService.hashString("dieKnockback");
        public static final int DIE_SHOCK = PlatformService.hashString("dieShock");
        public static final int DIE_SLOW = PlatformService.hashString("dieSlow");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int FALL_AFTER_JUMP = PlatformService.hashString("fallAfterJump");
        public static final int GUN_FALL = PlatformService.hashString("gunFall");
        public static final int GUN_IDLE = PlatformService.hashString("gunIdle");
        public static final int GUN_LAND = PlatformService.hashString("gunLand");
        public static final int GUN_RUN = PlatformService.hashString("gunRun");
        public static final int GUN_SPAWN = PlatformService.hashString("gunSpawn");
        public static final int GUN_WALK = PlatformService.hashString("gunWalk");
        public static final int HIDDEN_IDLE = PlatformService.hashString("hiddenIdle");
        public static final int HIT = PlatformService.hashString("hit");
        public static final int HIT_A = PlatformService.hashString("hitA");
        public static final int hitA = PlatformService.hashString("hitA");
        public static final int hitAnimA = PlatformService.hashString("hitA");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int hurtAnim = PlatformService.hashString("hurt");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int IDLE_AFTER_JUMP = PlatformService.hashString("idleAfterJump");
        public static final int JUMP = PlatformService.hashString("jump");
        public static final int JUMP_2 = PlatformService.hashString("jump2");
        public static final int KNIFE_ATTACK = PlatformService.hashString("knifeAttack");
        public static final int KNIFE_FALL = PlatformService.hashString("knifeFall");
        public static final int KNIFE_IDLE = PlatformService.hashString("knifeIdle");
        public static final int KNIFE_RUN = PlatformService.hashString("knifeRun");
        public static final int KNIFE_STAND = PlatformService.hashString("knifeStand");
        public static final int KNIFE_WALK = PlatformService.hashString("knifeWalk");
        public static final int KNOCKBACK = PlatformService.hashString("knockback");
        public static final int knockback = PlatformService.hashString("knockback");
        public static final int knockbackAnim = PlatformService.hashString("knockback");
        public static final int LAND = PlatformService.hashString("land");
        public static final int land3 = PlatformService.hashString("land3");
        public static final int LAND_3 = PlatformService.hashString("land3");
        public static final int LAND_ALT = PlatformService.hashString("landAlt");
        public static final int landAnim3 = PlatformService.hashString("land3");
        public static final int RUN = PlatformService.hashString("run");
        public static final int SECOND_ATTACK = PlatformService.hashString("secondAttack");
        /**
         * Shield members carry the prefix and differ from their plain counterparts: SHIELD_RUN
         * hashes "shieldRun", not "run".
         */
        public static final int SHIELD = PlatformService.hashString("shield");
        public static final int SHIELD_ATTACK = PlatformService.hashString("shieldAttack");
        public static final int SHIELD_BREAK = PlatformService.hashString("shieldBreak");
        public static final int SHIELD_FALL = PlatformService.hashString("shieldFall");
        public static final int SHIELD_GONE = PlatformService.hashString("shieldGone");
        public static final int SHIELD_IDLE = PlatformService.hashString("shieldIdle");
        public static final int SHIELD_KNIFE_ATTACK = PlatformService.hashString("shieldKnifeAttack");
        public static final int SHIELD_KNIFE_RUN = PlatformService.hashString("shieldKnifeRun");
        public static final int SHIELD_KNIFE_STAND = PlatformService.hashString("shieldKnifeStand");
        public static final int SHIELD_LAND = PlatformService.hashString("shieldLand");
        public static final int SHIELD_RUN = PlatformService.hashString("shieldRun");
        public static final int SHIELD_SECOND_ATTACK = PlatformService.hashString("shieldSecondAttack");
        public static final int SHIELD_SPAWN = PlatformService.hashString("shieldSpawn");
        public static final int SHIELD_STAND = PlatformService.hashString("shieldStand");
        public static final int SHIELD_THIRD_ATTACK = PlatformService.hashString("shieldThirdAttack");
        public static final int SHIELD_WALK_2 = PlatformService.hashString("shieldWalk2");
        public static final int SHOOT_1 = PlatformService.hashString("shoot1");
        public static final int SHOOT_2 = PlatformService.hashString("shoot2");
        public static final int SHOOT_3 = PlatformService.hashString("shoot3");
        public static final int SHOOT_A = PlatformService.hashString("shootA");
        public static final int SHOOT_B = PlatformService.hashString("shootB");
        public static final int SHOOT_C = PlatformService.hashString("shootC");
        public static final int shootA = PlatformService.hashString("shootA");
        public static final int shootAnimA = PlatformService.hashString("shootA");
        public static final int shootAnimB = PlatformService.hashString("shootB");
        public static final int shootAnimC = PlatformService.hashString("shootC");
        public static final int shootB = PlatformService.hashString("shootB");
        public static final int shootC = PlatformService.hashString("shootC");
        public static final int SPAWN = PlatformService.hashString("spawn");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int stun = PlatformService.hashString("stun");
        public static final int stunAnim = PlatformService.hashString("stun");
        public static final int THIRD_ATTACK = PlatformService.hashString("thirdAttack");
        public static final int THROW = PlatformService.hashString("throw");
        public static final int THROW_END = PlatformService.hashString("throwEnd");
        public static final int THROW_START = PlatformService.hashString("throwStart");
        public static final int TURN = PlatformService.hashString("turn");
        public static final int WALK = PlatformService.hashString("walk");
        public static final int WALK_2 = PlatformService.hashString("walk2");
        public static final int WALK_AFTER_JUMP = PlatformService.hashString("walkAfterJump");
    }

    public static class SMALL_TANK {
        /**
         * IDLE_ANIM, LAND_ANIM, STUN_ANIM and WALK_ANIM drop _ANIM and hash the bare names, so
         * STUN and STUN_ANIM are equal.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int IDLE_ANIM = PlatformService.hashString("idle");
        public static final int LAND_ANIM = PlatformService.hashString("land");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int STUN_ANIM = PlatformService.hashString("stun");
        /**
         * Tank numbers join the word before them in both spellings. TANK1_ENTER and TANK_1_CROUCH
         * both hash names starting with "tank1", so a TANK1_ and a TANK_1_ member with one suffix
         * would be equal.
         */
        public static final int TANK1_ENTER = PlatformService.hashString("tank1Enter");
        public static final int TANK1_ENTER_LOOP = PlatformService.hashString("tank1EnterLoop");
        public static final int TANK1_EXIT = PlatformService.hashString("tank1Exit");
        public static final int TANK1_HURT = PlatformService.hashString("tank1Hurt");
        public static final int TANK1_MOVE_BACKWARD = PlatformService.hashString("tank1MoveBackward");
        public static final int TANK1_MOVE_FORWARD = PlatformService.hashString("tank1MoveForward");
        public static final int TANK1_READY = PlatformService.hashString("tank1Ready");
        public static final int TANK1_SHOOT = PlatformService.hashString("tank1Shoot");
        public static final int TANK1_STAND = PlatformService.hashString("tank1Stand");
        public static final int TANK3_ENTER = PlatformService.hashString("tank3Enter");
        public static final int TANK3_ENTER_LOOP = PlatformService.hashString("tank3EnterLoop");
        public static final int TANK3_EXIT = PlatformService.hashString("tank3Exit");
        public static final int TANK3_HURT = PlatformService.hashString("tank3Hurt");
        public static final int TANK3_MOVE_BACKWARD = PlatformService.hashString("tank3MoveBackward");
        public static final int TANK3_MOVE_FORWARD = PlatformService.hashString("tank3MoveForward");
        public static final int TANK3_READY = PlatformService.hashString("tank3Ready");
        public static final int TANK3_SHOOT = PlatformService.hashString("tank3Shoot");
        public static final int TANK3_STAND = PlatformService.hashString("tank3Stand");
        public static final int TANK4_ENTER = PlatformService.hashString("tank4Enter");
        public static final int TANK4_ENTER_LOOP = PlatformService.hashString("tank4EnterLoop");
        public static final int TANK4_EXIT = PlatformService.hashString("tank4Exit");
        public static final int TANK4_HURT = PlatformService.hashString("tank4Hurt");
        public static final int TANK4_MOVE_BACKWARD = PlatformService.hashString("tank4MoveBackward");
        public static final int TANK4_MOVE_FORWARD = PlatformService.hashString("tank4MoveForward");
        public static final int TANK4_READY = PlatformService.hashString("tank4Ready");
        public static final int TANK4_SHOOT = PlatformService.hashString("tank4Shoot");
        public static final int TANK4_STAND = PlatformService.hashString("tank4Stand");
        public static final int TANK_1_CROUCH = PlatformService.hashString("tank1Crouch");
        public static final int TANK_1_FALL = PlatformService.hashString("tank1Fall");
        public static final int TANK_1_IDLE = PlatformService.hashString("tank1Idle");
        public static final int TANK_1_RUN = PlatformService.hashString("tank1Run");
        public static final int TANK_1_WALK = PlatformService.hashString("tank1Walk");
        public static final int TANK_1_WALK_2 = PlatformService.hashString("tank1Walk2");
        public static final int TANK_2_FALL = PlatformService.hashString("tank2Fall");
        public static final int TANK_2_IDLE = PlatformService.hashString("tank2Idle");
        public static final int TANK_2_RUN = PlatformService.hashString("tank2Run");
        public static final int TANK_2_WALK_2 = PlatformService.hashString("tank2Walk2");
        public static final int TANK_3_CROUCH = PlatformService.hashString("tank3Crouch");
        public static final int TANK_3_FALL = PlatformService.hashString("tank3Fall");
        public static final int TANK_3_IDLE = PlatformService.hashString("tank3Idle");
        public static final int TANK_3_RUN = PlatformService.hashString("tank3Run");
        public static final int TANK_3_WALK = PlatformService.hashString("tank3Walk");
        public static final int TANK_3_WALK_2 = PlatformService.hashString("tank3Walk2");
        public static final int TANK_4_CROUCH = PlatformService.hashString("tank4Crouch");
        public static final int TANK_4_FALL = PlatformService.hashString("tank4Fall");
        public static final int TANK_4_IDLE = PlatformService.hashString("tank4Idle");
        public static final int TANK_4_RUN = PlatformService.hashString("tank4Run");
        public static final int TANK_4_WALK = PlatformService.hashString("tank4Walk");
        public static final int TANK_4_WALK_2 = PlatformService.hashString("tank4Walk2");
        public static final int TANK_5_FALL = PlatformService.hashString("tank5Fall");
        public static final int TANK_5_IDLE = PlatformService.hashString("tank5Idle");
        public static final int TANK_5_LAND = PlatformService.hashString("tank5Land");
        public static final int TANK_5_RUN = PlatformService.hashString("tank5Run");
        public static final int TANK_5_SPAWN = PlatformService.hashString("tank5Spawn");
        public static final int TANK_5_WALK_2 = PlatformService.hashString("tank5Walk2");
        public static final int WALK_ANIM = PlatformService.hashString("walk");
    }

    public static class SMASHER {
        /**
         * Five kinds, each with idle and impact names. HAMMER1_IDLE joins its digit as
         * "hammer1Idle", and SCIFI stays one word, as in "scifiCrusherIdle".
         */
        public static final int CRUSHER_IDLE = PlatformService.hashString("crusherIdle");
        public static final int CRUSHER_IMPACT = PlatformService.hashString("crusherImpact");
        public static final int HAMMER1_IDLE = PlatformService.hashString("hammer1Idle");
        public static final int HAMMER1_IMPACT = PlatformService.hashString("hammer1Impact");
        public static final int HAMMER2_IDLE = PlatformService.hashString("hammer2Idle");
        public static final int HAMMER2_IMPACT = PlatformService.hashString("hammer2Impact");
        public static final int SCIFI_CRUSHER_IDLE = PlatformService.hashString("scifiCrusherIdle");
        public static final int SCIFI_CRUSHER_IMPACT = PlatformService.hashString("scifiCrusherImpact");
        public static final int SCIFI_SPIKE_IDLE = PlatformService.hashString("scifiSpikeIdle");
        public static final int SCIFI_SPIKE_IMPACT = PlatformService.hashString("scifiSpikeImpact");
    }

    public static class SUBMARINE_1 {
        public static final int FALL = PlatformService.hashString("fall");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int RUN = PlatformService.hashString("run");
        public static final int STUN = PlatformService.hashString("stun");
    }

    public static class SUBMARINE_2 {
        public static final int CROUCH = PlatformService.hashString("crouch");
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int READY = PlatformService.hashString("ready");
        public static final int RUN = PlatformService.hashString("run");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int SWIM = PlatformService.hashString("swim");
        public static final int TURN = PlatformService.hashString("turn");
        public static final int WALK = PlatformService.hashString("walk");
    }

    public static class SUBMARINE_3 {
        /**
         * Holds exactly SUBMARINE_2's fourteen names, so each member equals its SUBMARINE_2 twin;
         * SUBMARINE_1's four names are among them too.
         */
        public static final int CROUCH = PlatformService.hashString("crouch");
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int EXIT = PlatformService.hashString("exit");
        public static final int FALL = PlatformService.hashString("fall");
        public static final int HURT = PlatformService.hashString("hurt");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int READY = PlatformService.hashString("ready");
        public static final int RUN = PlatformService.hashString("run");
        public static final int SHOOT = PlatformService.hashString("shoot");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int SWIM = PlatformService.hashString("swim");
        public static final int TURN = PlatformService.hashString("turn");
        public static final int WALK = PlatformService.hashString("walk");
    }

    public static class TRUCK {
        /**
         * idleAnim equals IDLE and stunAnim equals STUN. walkAnim has no upper-case twin here but
         * equals ARMY_TRUCK.WALK_ANIM.
         */
        public static final int id = PlatformService.hashString("truck");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int idleAnim = PlatformService.hashString("idle");
        public static final int STOP = PlatformService.hashString("stop");
        public static final int STUN = PlatformService.hashString("stun");
        public static final int stunAnim = PlatformService.hashString("stun");
        public static final int walkAnim = PlatformService.hashString("walk");
    }

    public static class WALL_CRAWLER {
        /**
         * Lettered members keep the letter after Anim is dropped: attackAnimA hashes "attackA" and
         * idleAnimC hashes "idleC". stunLoopAnim and stunStartAnim equal STUN_LOOP and STUN_START.
         */
        public static final int attackAnimA = PlatformService.hashString("attackA");
        public static final int attackAnimB = PlatformService.hashString("attackB");
        public static final int attackAnimC = PlatformService.hashString("attackC");
        public static final int attackAnimD = PlatformService.hashString("attackD");
        public static final int attackAnimE = PlatformService.hashString("attackE");
        public static final int attackAnimF = PlatformService.hashString("attackF");
        public static final int attackAnimG = PlatformService.hashString("attackG");
        public static final int attackAnimH = PlatformService.hashString("attackH");
        public static final int attackAnimI = PlatformService.hashString("attackI");
        public static final int dieAnim = PlatformService.hashString("die");
        public static final int DOWN_TO_ATTACK = PlatformService.hashString("downToAttack");
        public static final int enterAnim = PlatformService.hashString("enter");
        public static final int idleAnimC = PlatformService.hashString("idleC");
        public static final int idleAnimD = PlatformService.hashString("idleD");
        public static final int idleAnimE = PlatformService.hashString("idleE");
        public static final int PLASMA_ATTACK = PlatformService.hashString("plasmaAttack");
        public static final int PLASMA_CHARGE = PlatformService.hashString("plasmaCharge");
        public static final int PLASMA_END = PlatformService.hashString("plasmaEnd");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int STAND_DOWN = PlatformService.hashString("standDown");
        public static final int STAND_UP = PlatformService.hashString("standUp");
        public static final int standAnimA = PlatformService.hashString("standA");
        public static final int standAnimB = PlatformService.hashString("standB");
        public static final int standAnimC = PlatformService.hashString("standC");
        public static final int standAnimD = PlatformService.hashString("standD");
        public static final int STUN_END = PlatformService.hashString("stunEnd");
        /**
         * Stun phases come in plain, up and down versions, and walk phases in up and down ones,
         * each its own name, such as "stunLoopUp".
         */
        public static final int STUN_END_DOWN = PlatformService.hashString("stunEndDown");
        public static final int STUN_END_UP = PlatformService.hashString("stunEndUp");
        public static final int STUN_LOOP = PlatformService.hashString("stunLoop");
        public static final int STUN_LOOP_DOWN = PlatformService.hashString("stunLoopDown");
        public static final int STUN_LOOP_UP = PlatformService.hashString("stunLoopUp");
        public static final int STUN_START = PlatformService.hashString("stunStart");
        public static final int STUN_START_DOWN = PlatformService.hashString("stunStartDown");
        public static final int STUN_START_UP = PlatformService.hashString("stunStartUp");
        public static final int stunLoopAnim = PlatformService.hashString("stunLoop");
        public static final int stunStartAnim = PlatformService.hashString("stunStart");
        public static final int UP_TO_ATTACK = PlatformService.hashString("upToAttack");
        public static final int WALK_DOWN = PlatformService.hashString("walkDown");
        public static final int WALK_START_DOWN = PlatformService.hashString("walkStartDown");
        public static final int WALK_START_UP = PlatformService.hashString("walkStartUp");
        public static final int WALK_UP = PlatformService.hashString("walkUp");
        public static final int walkLoopAnim = PlatformService.hashString("walkLoop");
        public static final int walkStopAnim = PlatformService.hashString("walkStop");
    }

    public static class WALL_MACHINE_BOSS {
        /**
         * GUN_, SPAWNER_ and WEAK_SPOT_ names carry their part as a prefix, so GUN_IDLE hashes
         * "gunIdle", a different name from the bare IDLE.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int GUN_IDLE = PlatformService.hashString("gunIdle");
        public static final int GUN_OPEN = PlatformService.hashString("gunOpen");
        public static final int GUN_SHOOT = PlatformService.hashString("gunShoot");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SPAWNER_ATTACK = PlatformService.hashString("spawnerAttack");
        public static final int SPAWNER_DESTROYED = PlatformService.hashString("spawnerDestroyed");
        public static final int SPAWNER_IDLE = PlatformService.hashString("spawnerIdle");
        public static final int SPAWNER_OPEN = PlatformService.hashString("spawnerOpen");
        public static final int SPAWNER_READY = PlatformService.hashString("spawnerReady");
        public static final int SPAWNER_START = PlatformService.hashString("spawnerStart");
        public static final int STAND = PlatformService.hashString("stand");
        public static final int STAND_TO_IDLE = PlatformService.hashString("standToIdle");
        public static final int WEAK_SPOT_ACTIVATE = PlatformService.hashString("weakSpotActivate");
        public static final int WEAK_SPOT_ACTIVE = PlatformService.hashString("weakSpotActive");
        public static final int WEAK_SPOT_DESTROY = PlatformService.hashString("weakSpotDestroy");
        public static final int WEAK_SPOT_IDLE = PlatformService.hashString("weakSpotIdle");
        public static final int WEAK_SPOT_INITIAL = PlatformService.hashString("weakSpotInitial");
    }

    public static class WALL_TURRET {
        /**
         * ENERGY_ members have their own names; DIE, IDLE and SHOOT without the prefix are
         * separate ids.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENERGY_DIE = PlatformService.hashString("energyDie");
        public static final int ENERGY_IDLE = PlatformService.hashString("energyIdle");
        public static final int ENERGY_SHOOT = PlatformService.hashString("energyShoot");
        public static final int IDLE = PlatformService.hashString("idle");
        public static final int SHOOT = PlatformService.hashString("shoot");
    }

    public static class WATER_MINE {
        /**
         * Two pairs of names, one ending Type1 and one ending Other; TYPE_1 joins its digit, so
         * ARMED_TYPE_1 hashes "armedType1".
         */
        public static final int ARMED_OTHER = PlatformService.hashString("armedOther");
        public static final int ARMED_TYPE_1 = PlatformService.hashString("armedType1");
        public static final int IDLE_OTHER = PlatformService.hashString("idleOther");
        public static final int IDLE_TYPE_1 = PlatformService.hashString("idleType1");
    }

    public static class ZODIAC_BOSS {
        /**
         * FORM_ENTER in ARIES, GEMINI and SCORPIO all hash "formEnter" and are equal, so a form
         * entry cannot be told apart by id alone.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int END_FORM = PlatformService.hashString("endForm");
        public static final int FAST_FLY = PlatformService.hashString("fastFly");
        public static final int START_FORM = PlatformService.hashString("startForm");
    }

    public static class ZODIAC_BOSS_ARIES {
        /**
         * SHOOT_CHASER has start and end names and a middle one without a suffix, the same pattern
         * as RAM_START, RAM and RAM_END.
         */
        public static final int CENTER = PlatformService.hashString("center");
        public static final int FLY = PlatformService.hashString("fly");
        public static final int FORM_ENTER = PlatformService.hashString("formEnter");
        public static final int FORM_EXIT = PlatformService.hashString("formExit");
        public static final int RAM = PlatformService.hashString("ram");
        public static final int RAM_END = PlatformService.hashString("ramEnd");
        public static final int RAM_START = PlatformService.hashString("ramStart");
        public static final int SHOOT_CHASER = PlatformService.hashString("shootChaser");
        public static final int SHOOT_CHASER_END = PlatformService.hashString("shootChaserEnd");
        public static final int SHOOT_CHASER_START = PlatformService.hashString("shootChaserStart");
    }

    public static class ZODIAC_BOSS_GEMINI {
        public static final int DESTROYED = PlatformService.hashString("destroyed");
        public static final int FLY = PlatformService.hashString("fly");
        public static final int FORM_ENTER = PlatformService.hashString("formEnter");
        public static final int SHOOT = PlatformService.hashString("shoot");
    }

    public static class ZODIAC_BOSS_SAGITTARIUS {
        /**
         * Two spellings of the arrow attacks stand side by side. ONE_ARROW_START and
         * SHOOT_ONE_ARROW_START hash different names, "oneArrowStart" and "shootOneArrowStart", so
         * they are not interchangeable.
         */
        public static final int DIE = PlatformService.hashString("die");
        public static final int ENTER = PlatformService.hashString("enter");
        public static final int FIVE_ARROWS_END = PlatformService.hashString("fiveArrowsEnd");
        public static final int FIVE_ARROWS_SHOOT = PlatformService.hashString("fiveArrowsShoot");
        public static final int FIVE_ARROWS_START = PlatformService.hashString("fiveArrowsStart");
        public static final int FLY = PlatformService.hashString("fly");
        public static final int MULTI_ARROWS_END = PlatformService.hashString("multiArrowsEnd");
        public static final int MULTI_ARROWS_START = PlatformService.hashString("multiArrowsStart");
        public static final int ONE_ARROW_END = PlatformService.hashString("oneArrowEnd");
        public static final int ONE_ARROW_START = PlatformService.hashString("oneArrowStart");
        public static final int SHOOT_MULTI_ARROWS = PlatformService.hashString("shootMultiArrows");
        public static final int SHOOT_MULTI_ARROWS_END = PlatformService.hashString("shootMultiArrowsEnd");
        public static final int SHOOT_MULTI_ARROWS_START = PlatformService.hashString("shootMultiArrowsStart");
        public static final int SHOOT_ONE_ARROW = PlatformService.hashString("shootOneArrow");
        public static final int SHOOT_ONE_ARROW_END = PlatformService.hashString("shootOneArrowEnd");
        public static final int SHOOT_ONE_ARROW_START = PlatformService.hashString("shootOneArrowStart");
    }

    public static class ZODIAC_BOSS_SCORPIO {
        /**
         * DEFENCE keeps that spelling in its names, as in "defenceStart". FORMATION_ATTACK and
         * FORM_ENTER are different names.
         */
        public static final int DEFENCE_ATTACK = PlatformService.hashString("defenceAttack");
        public static final int DEFENCE_END = PlatformService.hashString("defenceEnd");
        public static final int DEFENCE_LOOP = PlatformService.hashString("defenceLoop");
        public static final int DEFENCE_START = PlatformService.hashString("defenceStart");
        public static final int FLY = PlatformService.hashString("fly");
        public static final int FORM_ENTER = PlatformService.hashString("formEnter");
        public static final int FORM_EXIT = PlatformService.hashString("formExit");
        public static final int FORMATION_ATTACK = PlatformService.hashString("formationAttack");
        public static final int SHOOT_LASER = PlatformService.hashString("shootLaser");
    }
}
