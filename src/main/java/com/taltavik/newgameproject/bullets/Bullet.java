/*
 * Defines an abstract projectile game object whose subclasses supply movement, drawing and the hit
 * and death hooks, while this class handles pooling, collisions and removal. Static setup runs in
 * order: loadBulletPools reads per-type pool sizes from a config map, and the init…Pool methods
 * build one ObjectPool per bullet class, preallocated to those sizes. Each use of a bullet
 * receives its spawn values through readBulletData, then postInitialize applies the damage,
 * removal-timer and camera-shake rules. Each frame, update moves the bullet, tests terrain,
 * refreshes collision bounds and checks whether it has left the play area. Hits are counted once
 * per target UID in damagedObject, and every ending path funnels into killBullet or setRemove.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Grenade;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PistolBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerHelicopterBomb;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public abstract class Bullet extends GameObject {
    /**
     * Lookup shared by all bullets, from a hashed animation name to the hashed camera-shake names
     * allowed for it. The first constructor call that finds it null fills it from the CSV, and
     * _deallocateStatic does not clear it.
     */
    public static DictionaryKeyValue<Integer, Integer[]> impactCamShakes;

    /**
     * Drops only the config map. Pool sizes and impactCamShakes keep their values until
     * _initStatic or loadBulletPools runs.
     */
    public static void _deallocateStatic() {
        config = null;
    }

    /**
     * After this runs, config is a new empty dictionary and every pool-size count is zero. A
     * config key that loadBulletPools does not find therefore leaves its pool preallocated with
     * zero objects.
     */
    public static void _initStatic() {
        config = null;
        komodoAirBulletPool = 0;
        komodoMissilePool = 0;
        energyWavePool = 0;
        wallMachineLaserPool = 0;
        pistolBulletsPool = 0;
        hammerBulletPool = 0;
        playerTankMachineGunBulletPool = 0;
        rocketPool = 0;
        gatlingBulletPool = 0;
        wideGunBulletPool = 0;
        magnumPistolBulletPool = 0;
        grenadePool = 0;
        homingBulletPool = 0;
        shotgunbulletpool = 0;
        cannonballbulletpool = 0;
        sideCollidingBulletPool = 0;
        bouncyballbulletpool = 0;
        chainlightningpool = 0;
        bugBossRoofBombPool = 0;
        riflebulletpool = 0;
        machinegunbulletpool = 0;
        grenadebulletpool = 0;
        helicopterbulletpool = 0;
        chaserbulletpool = 0;
        roundingbulletpool = 0;
        weaponxbulletpool = 0;
        fireGunbulletpool = 0;
        laserbulletpool = 0;
        bazookabulletpool = 0;
        aircraftmissilepool = 0;
        bouncybulletpool = 0;
        magneticBulletPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool = 0;
        rainingBulletPool = 0;
        airstrikebombpool = 0;
        snipermarkermissilepool = 0;
        airmissilepool = 0;
        alienGunBulletPool = 0;
        plasmaGunBulletPool = 0;
        sagittariusBossBulletPool = 0;
        scorpioLaserPool = 0;
        scorpioBulletPool = 0;
        config = new DictionaryKeyValue<>();
        komodoAirBulletPool = 0;
        komodoMissilePool = 0;
        energyWavePool = 0;
        wallMachineLaserPool = 0;
        pistolBulletsPool = 0;
        hammerBulletPool = 0;
        playerTankMachineGunBulletPool = 0;
        rocketPool = 0;
        gatlingBulletPool = 0;
        wideGunBulletPool = 0;
        magnumPistolBulletPool = 0;
        grenadePool = 0;
        homingBulletPool = 0;
        shotgunbulletpool = 0;
        cannonballbulletpool = 0;
        sideCollidingBulletPool = 0;
        bouncyballbulletpool = 0;
        chainlightningpool = 0;
        bugBossRoofBombPool = 0;
        riflebulletpool = 0;
        machinegunbulletpool = 0;
        grenadebulletpool = 0;
        helicopterbulletpool = 0;
        chaserbulletpool = 0;
        roundingbulletpool = 0;
        weaponxbulletpool = 0;
        fireGunbulletpool = 0;
        laserbulletpool = 0;
        bazookabulletpool = 0;
        aircraftmissilepool = 0;
        bouncybulletpool = 0;
        magneticBulletPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool = 0;
        rainingBulletPool = 0;
        airstrikebombpool = 0;
        snipermarkermissilepool = 0;
        airmissilepool = 0;
        alienGunBulletPool = 0;
        plasmaGunBulletPool = 0;
        sagittariusBossBulletPool = 0;
        scorpioLaserPool = 0;
        scorpioBulletPool = 0;
        config = new DictionaryKeyValue<>();
        komodoAirBulletPool = 0;
        komodoMissilePool = 0;
        energyWavePool = 0;
        wallMachineLaserPool = 0;
        pistolBulletsPool = 0;
        hammerBulletPool = 0;
        playerTankMachineGunBulletPool = 0;
        rocketPool = 0;
        gatlingBulletPool = 0;
        wideGunBulletPool = 0;
        magnumPistolBulletPool = 0;
        grenadePool = 0;
        homingBulletPool = 0;
        shotgunbulletpool = 0;
        cannonballbulletpool = 0;
        sideCollidingBulletPool = 0;
        bouncyballbulletpool = 0;
        chainlightningpool = 0;
        bugBossRoofBombPool = 0;
        riflebulletpool = 0;
        machinegunbulletpool = 0;
        grenadebulletpool = 0;
        helicopterbulletpool = 0;
        chaserbulletpool = 0;
        roundingbulletpool = 0;
        weaponxbulletpool = 0;
        fireGunbulletpool = 0;
        laserbulletpool = 0;
        bazookabulletpool = 0;
        aircraftmissilepool = 0;
        bouncybulletpool = 0;
        magneticBulletPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool = 0;
        rainingBulletPool = 0;
        airstrikebombpool = 0;
        snipermarkermissilepool = 0;
        airmissilepool = 0;
        alienGunBulletPool = 0;
        plasmaGunBulletPool = 0;
        sagittariusBossBulletPool = 0;
        scorpioLaserPool = 0;
        scorpioBulletPool = 0;
        config = new DictionaryKeyValue<>();
        komodoAirBulletPool = 0;
        komodoMissilePool = 0;
        energyWavePool = 0;
        wallMachineLaserPool = 0;
    }

    /**
     * Key/value map last produced by LoadResources.loadConfigMap in loadBulletPools, or the empty
     * map set by _initStatic.
     */
    public static DictionaryKeyValue<String, String> config;

    /**
     * Targets this bullet has already hit, keyed by getUID(). onCollision uses it so each target
     * takes damage and onCollisionFirstHit only once, and killBullet walks it to choose the impact
     * sound.
     */
    public DictionaryKeyValue<Integer, Entity> damagedObject = new DictionaryKeyValue<>();
    /**
     * Re-entrancy guard for _deallocateClass. It stays true only while teardown runs, so a nested
     * call back into this bullet returns at once.
     */
    boolean blockDeallocation = false;
    public float angle;
    public float targetX;
    public float targetY;
    /**
     * Set by damageObject when a hit actually lowered the target's HP. It is the condition for
     * accuracy recording and the impact sound in killBullet, and initialize clears it for each
     * reuse.
     */
    protected boolean hasDamagedObject;
    public int gunType;
    public boolean isGrenadeBullet;

    /**
     * Lets killBullet play the hit sound. postInitialize sets it true on every spawn.
     */
    public boolean playImpactSound;
    /**
     * Once true, killBullet skips playImpactVFX. checkForRemove sets it before killing an
     * off-screen bullet, so those bullets end with no effect.
     */
    public boolean isImpactPlayed;
    public boolean ignoreTerrainColliders;

    public ExplosionFrame explosionFrame;

    public boolean ignoreGameObjects;

    /**
     * Held only so _deallocateClass can dispose it. No logic in this class reads it.
     */
    public Timer compulsoryStayAliveTimer;

    /**
     * Effect id for the impact. Zero means no id-based effect, and setCommomConfigValues
     * overwrites it only with a non-zero id.
     */
    public int bulletImpactVFX;
    /**
     * When set, the impact effect spawns at this bone's world position instead of at the bullet
     * position. For type 2 bullets, the bone's X scale also scales the VFXData effect.
     */
    public Bone impactVFXBone;
    public VFXData impactVFXData;
    /**
     * Added to velocity.y once per applyGravity call, scaled by deltaTime.
     */
    public final float GRAVITY = 0.2f;
    /**
     * Entity that fired the bullet, copied from BulletData. Owner-death handling in
     * onExternalEvent reads it and requires it to be non-null.
     */
    public Entity owner;


    //Accuracy handling
    public boolean hasRegisteredForAccuracy;

    public boolean canBeCollectedByPlayer;  //can be collected by player
    public boolean isDestroyable;
    public boolean avoidCollison;
    /**
     * When true, paint returns before drawing anything, including the collision debug outline.
     */
    public boolean invalid;
    public BulletData bulletData;
    /**
     * Suppresses the sprite or additive draw in paint. The collision debug render still runs.
     */
    public boolean hide;
    public boolean isCritical = false;
    /**
     * Copied from BulletData in readBulletData. When true, onPlayerCollision ends the bullet.
     */
    private boolean killBulletOnPlayerCollision;
    /**
     * Hashed camera-shake name chosen for this bullet. Non-zero means already chosen, so
     * checkForCamShake keeps it, and no method here sets it back to zero.
     */
    private int camShakeAnimation;
    /**
     * Grace period after spawn during which checkForRemove does not test the play-area rectangles.
     * postInitialize sets it to 0.1 for type 1 and 1 for other types.
     */
    private Timer checkForRemovalTimer;
    /**
     * Preallocation sizes for each bullet class's ObjectPool. They are read by the init…Pool
     * methods at the moment those methods build a pool, so they must be loaded first.
     */
    public static int komodoAirBulletPool,komodoMissilePool,energyWavePool,wallMachineLaserPool,
            pistolBulletsPool, hammerBulletPool, playerTankMachineGunBulletPool, rocketPool, gatlingBulletPool
            , wideGunBulletPool, magnumPistolBulletPool, grenadePool, homingBulletPool, shotgunbulletpool, cannonballbulletpool
            , sideCollidingBulletPool, bouncyballbulletpool, chainlightningpool, bugBossRoofBombPool, riflebulletpool
            , machinegunbulletpool, grenadebulletpool, helicopterbulletpool, chaserbulletpool, roundingbulletpool
            , weaponxbulletpool, fireGunbulletpool, laserbulletpool, bazookabulletpool, aircraftmissilepool
            , bouncybulletpool, magneticBulletPool, customBulletPool, playerCustomBulletPool, rainingBulletPool, airstrikebombpool
            , snipermarkermissilepool, airmissilepool, alienGunBulletPool, plasmaGunBulletPool,
            sagittariusBossBulletPool, scorpioLaserPool, scorpioBulletPool;

    /**
     * Builds the bullet through the two-argument constructor, then replaces position with a new
     * Point at (x, y).
     */
    public Bullet(int ID, int type, float x, float y) {
        this(ID, type);
        position = new Point(x, y);
    }

    /**
     * Creates a fresh ExplosionFrame and a one-second removal timer, and marks the object as a
     * bullet by pointing the inherited bullet field at itself. The first instance built this way
     * also loads the shared camera-shake table.
     */
    public Bullet(int ID, int type) {
        super(ID);
        isBullet = true;
        this.type = type;
        this.ID = ID;
        explosionFrame = new ExplosionFrame();
        bullet = this;
        hide = false;
        checkForRemovalTimer = new Timer(1.0f);
        //preparing bullet camera shake data if not loaded
        if (impactCamShakes == null) {

            // Loaded only once per process while impactCamShakes is null. Later bullets reuse the
            // table built here.
            ConfigrationAttributes attributes = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");

            impactCamShakes = new DictionaryKeyValue<>();

            // Each config entry becomes one table row. The key is hashed to an animation id, and
            // its comma-separated value is split and hashed name by name. For example, a value
            // holding two names becomes a two-element Integer array of their hashes, stored under
            // the key's hash.
            Iterator iterator = attributes.attributes.keyIterator();
            while (iterator.moveNext()) {
                String key = (String) iterator.getCurrent();
                String value = (String) attributes.attributes.get(key);

                // Keys are hashed with the same PlatformService.hashString used for the values, so
                // checkForCamShake can look them up by animation.animationId.
                int animId = PlatformService.hashString(key);
                String[] values = Utility.splitString(value, ",");
                Integer[] mVal = new Integer[values.length];
                for (int j = 0; j < values.length; j++) {
                    mVal[j] = PlatformService.hashString(values[j]);
                }
                impactCamShakes.put(animId, mVal);
            }
        }
    }
    /**
     * Tears down owned references in place. The timer is disposed, the owner entity is
     * deallocated, the explosion frame is released and the bone reference is cleared. The
     * blockDeallocation flag makes a nested call during this work return early.
     */
    @Override
    public void _deallocateClass() {

        // Returning here stops a cycle, for example when owner._deallocateClass leads back into
        // this bullet before the first call has finished.
        if(blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (compulsoryStayAliveTimer != null)
            compulsoryStayAliveTimer.dispose();
        compulsoryStayAliveTimer = null;

        if (owner != null)
            owner._deallocateClass();
        owner = null;

        if (explosionFrame != null) explosionFrame._deallocateClass();
        explosionFrame = null;
        impactVFXBone = null;
        // Cleared at the end so the same instance can be torn down again after reuse.
        blockDeallocation = false;
    }

    /**
     * Map-placed variant. Unlike the two-argument constructor, it creates no ExplosionFrame and
     * does not load impactCamShakes, so explosionFrame stays null unless set elsewhere, and
     * _deallocateClass tolerates that.
     */
    public Bullet(int ID, int type, EntityMapInfo mapInfo) {
        super(ID, mapInfo);
        isBullet = true;
        this.type = type;
        this.ID = ID;
        bullet = this;
        hide = false;
        checkForRemovalTimer = new Timer(1.0f);
    }

    public static void deallocatePool(ObjectPool pool, Class poolClass) {
    }

    /**
     * Each init…Pool method follows one pattern. It does nothing if the class's static pool
     * already exists; otherwise it creates the pool and preallocates it with the matching count.
     * Because the pool is assigned before preallocate, a failed preallocation still leaves a
     * non-null pool, so later calls do not retry.
     */
    public static void initAirCraftMissilePool() {
        if (AircraftMissile.pool != null) return; //already loaded
        try {
            AircraftMissile.pool = new ObjectPool();
            AircraftMissile.pool.preallocate(AircraftMissile.class, aircraftmissilepool);
        } catch (Exception e) {
            // Failures are only logged and printed. Callers are not told the pool may hold fewer
            // objects than requested.
            Debug.logInfo("Error creating bulletPool for Aircraft Missile");
            e.printStackTrace();
        }
    }

    public static void initAirStrikeBombPool() {
        if (AirStrikeBomb.pool != null) return; //already loaded
        try {
            AirStrikeBomb.pool = new ObjectPool();
            AirStrikeBomb.pool.preallocate(AirStrikeBomb.class, airstrikebombpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    public static void initAirTargetMissilePool() {
        if (AirTargetMissiles.pool != null) return; //already loaded
        try {
            AirTargetMissiles.pool = new ObjectPool();
            AirTargetMissiles.pool.preallocate(AirTargetMissiles.class, airmissilepool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    public static void initAlienBulletPool() {
        if (AlienGunBullet.pool != null) return; //already loaded
        try {
            AlienGunBullet.pool = new ObjectPool();
            AlienGunBullet.pool.preallocate(AlienGunBullet.class, alienGunBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for AlienGun");
            e.printStackTrace();
        }
    }

    public static void initBazookaBulletPool() {
        if (BazookaBullet.pool != null) return; //already loaded
        try {
            BazookaBullet.pool = new ObjectPool();
            BazookaBullet.pool.preallocate(BazookaBullet.class, bazookabulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for BazookaBullet");
            e.printStackTrace();
        }
    }

    public static void initBouncyBulletPool() {
        if (BouncyBullet.pool != null) return; //already loaded
        try {
            BouncyBullet.pool = new ObjectPool();
            BouncyBullet.pool.preallocate(BouncyBullet.class, bouncybulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Bouncy bullets");
            e.printStackTrace();
        }
    }

    public static void initBugBossRoofBomb() {
        if (BugBossRoofBomb.pool != null) return; //already loaded
        try {
            BugBossRoofBomb.pool = new ObjectPool();
            BugBossRoofBomb.pool.preallocate(BugBossRoofBomb.class, bugBossRoofBombPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for WalkingBomb");
            e.printStackTrace();
        }
    }

    public static void initCannonBallBullet() {
        if (CannonBallBullet.pool != null) return; //already loaded
        try {
            CannonBallBullet.pool = new ObjectPool();
            CannonBallBullet.pool.preallocate(CannonBallBullet.class, cannonballbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for CannonBall");
            e.printStackTrace();
        }
    }

    public static void initChaserBulletPool() {
        if (ChaserBullet.pool != null) return; //already loaded
        try {
            ChaserBullet.pool = new ObjectPool();
            ChaserBullet.pool.preallocate(ChaserBullet.class, chaserbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletChaser");
            e.printStackTrace();
        }
    }

    public static void initCustomBulletPool() {
        if (EnemyCustomBullet.bulletPool != null) return; //already loaded
        try {
            EnemyCustomBullet.bulletPool = new ObjectPool();
            EnemyCustomBullet.bulletPool.preallocate(EnemyCustomBullet.class, customBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void initEnemyBouncingBulletPool() {
        if (BouncyBallBullet.pool != null) return; //already loaded
        try {
            BouncyBallBullet.pool = new ObjectPool();
            BouncyBallBullet.pool.preallocate(BouncyBallBullet.class, bouncyballbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for BouncyBall");
            e.printStackTrace();
        }
    }

    public static void initEnergyWavePool() {
        if (EnergyWave.pool != null) return; //already loaded
        try {
            EnergyWave.pool = new ObjectPool();
            EnergyWave.pool.preallocate(EnergyWave.class, energyWavePool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for EnergyWave");
            e.printStackTrace();
        }
    }

    public static void initGeneralObjectPool() {

    }

    public static void initGrenadeBulletPool() {
        if (GrenadeBullet.pool != null) return; //already loaded
        try {
            GrenadeBullet.pool = new ObjectPool();
            GrenadeBullet.pool.preallocate(GrenadeBullet.class, grenadebulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletGrenade");
            e.printStackTrace();
        }
    }

    public static void initGrenadePool() {
        if (Grenade.pool != null) return;  //already loaded

        try {
            Grenade.pool = new ObjectPool();
            Grenade.pool.preallocate(Grenade.class, grenadePool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Grenade");
            e.printStackTrace();
        }
    }

    public static void initHammerBulletPool() {
        if (HammerBullet.pool != null) return; //already loaded
        try {
            HammerBullet.pool = new ObjectPool();
            HammerBullet.pool.preallocate(HammerBullet.class, hammerBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Hammer bullets");
            e.printStackTrace();
        }
    }

    public static void initHelicopterBombBulletPool() {
        if (HelicopterBombBullet.pool != null) return; //already loaded
        try {
            HelicopterBombBullet.pool = new ObjectPool();
            HelicopterBombBullet.pool.preallocate(HelicopterBombBullet.class, helicopterbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletHelicopterBomb");
            e.printStackTrace();
        }
    }

    public static void initHomingBulletPool() {
        if (HomingBullet.pool != null) return; //already loaded
        try {
            HomingBullet.pool = new ObjectPool();
            HomingBullet.pool.preallocate(HomingBullet.class, homingBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for HomingBullet");
            e.printStackTrace();
        }
    }

    /**
     * Sets up two pools independently. A failure or an existing pool on one side does not stop the
     * other from being built.
     */
    public static void initKomodoBossBulletPool() {
        if (KomodoAirBullet.pool == null) {
            try {
                KomodoAirBullet.pool = new ObjectPool();
                KomodoAirBullet.pool.preallocate(KomodoAirBullet.class, komodoAirBulletPool);
            } catch (Exception e) {
                Debug.logInfo("Error creating bulletPool for KomodoAirBullet");
                e.printStackTrace();
            }
        }
        if (KomodoMissile.pool == null) {
            try {
                KomodoMissile.pool = new ObjectPool();
                KomodoMissile.pool.preallocate(KomodoMissile.class, komodoMissilePool);
            } catch (Exception e) {
                Debug.logInfo("Error creating bulletPool for KomodoMissile");
                e.printStackTrace();
            }
        }
    }

    public static void initLaserBulletPool() {
        if (LaserBullet.pool != null) return; //already loaded
        try {
            LaserBullet.pool = new ObjectPool();
            LaserBullet.pool.preallocate(LaserBullet.class, laserbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for LaserBullet");
            e.printStackTrace();
        }
    }

    public static void initMachineGunBulletPool() {
        if (MachineGunBullet.pool != null) return; //already loaded
        try {
            MachineGunBullet.pool = new ObjectPool();
            MachineGunBullet.pool.preallocate(MachineGunBullet.class, machinegunbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletMachineGun");
            e.printStackTrace();
        }
    }

    public static void initMagneticBulletPool() {
        if (MagneticBullets.pool != null) return; //already loaded
        try {
            MagneticBullets.pool = new ObjectPool();
            MagneticBullets.pool.preallocate(MagneticBullets.class, magneticBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for MagneticBullets");
            e.printStackTrace();
        }
    }

    /**
     * Sized from plasmaGunBulletPool, so the "plasmaGunBullet" config key sets both this pool and
     * the plasma gun pool.
     */
    public static void initNuclearBlasterPool() {
        if (NuclearBlasterBullet.pool != null) return; //already loaded
        try {
            NuclearBlasterBullet.pool = new ObjectPool();
            NuclearBlasterBullet.pool.preallocate(NuclearBlasterBullet.class, plasmaGunBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for NuclearBlasterBullet");
            e.printStackTrace();
        }
    }

    public static void initPlasmaGunPool() {
        if (PlasmaGunBullet.pool != null) return; //already loaded
        try {
            PlasmaGunBullet.pool = new ObjectPool();
            PlasmaGunBullet.pool.preallocate(PlasmaGunBullet.class, plasmaGunBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Plasma Gun");
            e.printStackTrace();
        }
    }

    public static void initPlayerCustomBulletPool() {
        if (PlayerCustomBullet.pool != null) return; //already loaded
        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.preallocate(PlayerCustomBullet.class, playerCustomBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void initPlayerFireGunBulletPool() {
        if (PlayerFireGunBullet.bulletPool != null) return; //already loaded
        try {
            PlayerFireGunBullet.bulletPool = new ObjectPool();
            PlayerFireGunBullet.bulletPool.preallocate(PlayerFireGunBullet.class, fireGunbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for FireBall");
            e.printStackTrace();
        }
    }

    public static void initPlayerHelicopterBombBulletPool() {
        if (PlayerHelicopterBomb.bulletPool != null) return; //already loaded
        try {
            PlayerHelicopterBomb.bulletPool = new ObjectPool();
            // Uses helicopterbulletpool, the same count as HelicopterBombBullet's pool, so the
            // "helicopterBulletPool" key sizes both.
            PlayerHelicopterBomb.bulletPool.preallocate(PlayerHelicopterBomb.class, helicopterbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletHelicopterBomb");
            e.printStackTrace();
        }
    }

    public static void initPlayerMachineGunBulletPool() {
        if (PlayerMachineGunBullet.bulletPool != null) return; //already loaded
        try {
            PlayerMachineGunBullet.bulletPool = new ObjectPool();
            // Sized from playerTankMachineGunBulletPool, shared with
            // initPlayerTankMachinGunBulletPool, so one config key sizes both pools.
            PlayerMachineGunBullet.bulletPool.preallocate(PlayerMachineGunBullet.class, playerTankMachineGunBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for PlayerMachineGun");
            e.printStackTrace();
        }
    }

    public static void initPlayerPistolPool() {
        if (PistolBullet.pool != null) return; //already loaded
        try {
            PistolBullet.pool = new ObjectPool();
            PistolBullet.pool.preallocate(PistolBullet.class, pistolBulletsPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Pistol");
            e.printStackTrace();
        }
    }

    public static void initPlayerTankMachinGunBulletPool() {
        if (PlayerTankMachineGunBullet.bulletPool != null) return; //already loaded
        try {
            PlayerTankMachineGunBullet.bulletPool = new ObjectPool();
            PlayerTankMachineGunBullet.bulletPool.preallocate(PlayerTankMachineGunBullet.class, playerTankMachineGunBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating machine gun for Pistol");
            e.printStackTrace();
        }
    }

    public static void initRaningBulletPool() {
        if (RainingBullet.bulletPool != null) return; //already loaded
        try {
            RainingBullet.bulletPool = new ObjectPool();
            RainingBullet.bulletPool.preallocate(RainingBullet.class, rainingBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Raining Bullets");
            e.printStackTrace();
        }
    }

    public static void initRifleBulletPool() {
        if (RifleBullet.bulletPool != null) return; //already loaded
        try {
            RifleBullet.bulletPool = new ObjectPool();
            RifleBullet.bulletPool.preallocate(RifleBullet.class, riflebulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for bulletRifle");
            e.printStackTrace();
        }
    }

    public static void initRocketPool() {
        if (Rocket.bulletPool != null) return; //already loaded
        try {
            Rocket.bulletPool = new ObjectPool();
            Rocket.bulletPool.preallocate(Rocket.class, rocketPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Rocket");
            e.printStackTrace();
        }
    }

    public static void initRoundingBulletPool() {
        if (RoundingBullet.bulletPool != null) return; //already loaded
        try {
            RoundingBullet.bulletPool = new ObjectPool();
            RoundingBullet.bulletPool.preallocate(RoundingBullet.class, roundingbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for RoundingBullet");
            e.printStackTrace();
        }
    }

    public static void initSagitarriousBossBulletPool() {
        if (SagitarriusBossBullet.pool != null) return; //already loaded
        try {
            SagitarriusBossBullet.pool = new ObjectPool();
            SagitarriusBossBullet.pool.preallocate(SagitarriusBossBullet.class, sagittariusBossBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for SagittariusBoss");
            e.printStackTrace();
        }
    }

    public static void initScorpioBossLaserPool() {
        if (ScorpioBossLaser.pool != null) return; //already loaded
        try {
            ScorpioBossLaser.pool = new ObjectPool();
            ScorpioBossLaser.pool.preallocate(ScorpioBossLaser.class, scorpioLaserPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for ScorpioBossLaser");
            e.printStackTrace();
        }
    }

    public static void initScorpioBossPool() {
        if (ScorpioBossBullet.pool != null) return; //already loaded
        try {
            ScorpioBossBullet.pool = new ObjectPool();
            ScorpioBossBullet.pool.preallocate(ScorpioBossBullet.class, scorpioBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for ScorpioBossBullet");
            e.printStackTrace();
        }
    }

    public static void initShotGunBulletPool() {
        if (ShotGunBullet.pool != null) return; //already loaded
        try {
            ShotGunBullet.pool = new ObjectPool();
            ShotGunBullet.pool.preallocate(ShotGunBullet.class, shotgunbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for ShotGun");
            e.printStackTrace();
        }
    }

    public static void initSideCollidingBulletPool() {
        if (SideCollidingBullet.pool != null) return; //already loaded
        try {
            SideCollidingBullet.pool = new ObjectPool();
            SideCollidingBullet.pool.preallocate(SideCollidingBullet.class, sideCollidingBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for SideCollidingBullet");
            e.printStackTrace();
        }
    }

    public static void initSniperMarkerMissilePool() {
        if (SniperMarkerMissile.pool != null) return; //already loaded
        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.preallocate(SniperMarkerMissile.class, snipermarkermissilepool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    public static void initWallMachineBossLaserPool() {
        if (WallMachineBossLaser.pool != null) return; //already loaded
        try {
            WallMachineBossLaser.pool = new ObjectPool();
            WallMachineBossLaser.pool.preallocate(WallMachineBossLaser.class, wallMachineLaserPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for WallMachineLaser");
            e.printStackTrace();
        }
    }

    public static void initWeaponXBulletPool() {
        if (WeaponXBullet.pool != null) return; //already loaded
        try {
            WeaponXBullet.pool = new ObjectPool();
            WeaponXBullet.pool.preallocate(WeaponXBullet.class, weaponxbulletpool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for WeaponXBullet");
            e.printStackTrace();
        }
    }

    public static void initWideGunBulletPool() {
        if (WideGunBullet.pool != null) return; //already loaded
        try {
            WideGunBullet.pool = new ObjectPool();
            WideGunBullet.pool.preallocate(WideGunBullet.class, wideGunBulletPool);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for WideGun");
            e.printStackTrace();
        }
    }

    /**
     * Convenience grouping that builds the three pools used by the Sagittarius and Scorpio boss
     * bullets. Each keeps its own already-loaded check.
     */
    public static void initZodiacBossPool() {
        initSagitarriousBossBulletPool();
        initScorpioBossLaserPool();
        initScorpioBossPool();
    }

    /**
     * Replaces config with the loaded map and overwrites each pool count whose key is present.
     * Missing keys keep the previous value, which is zero after _initStatic. Values go through
     * Integer.parseInt, so a non-numeric entry throws NumberFormatException and aborts the
     * remaining reads. Call this before the init…Pool methods, which read the counts when they
     * preallocate.
     */
    public static void loadBulletPools(String configFilePath) {
        config = LoadResources.loadConfigMap(configFilePath);
        // Keys are matched exactly and do not always equal the field names. For example,
        // "shotgunBulletPool" fills shotgunbulletpool, and "alienGunBullet" fills
        // alienGunBulletPool.
        if (config.containsKey("pistolBulletsPool"))
            pistolBulletsPool = Integer.parseInt(config.get("pistolBulletsPool"));
        if (config.containsKey("hammerBulletPool"))
            hammerBulletPool = Integer.parseInt(config.get("hammerBulletPool"));
        if (config.containsKey("playerTankMachineGunBulletPool"))
            playerTankMachineGunBulletPool = Integer.parseInt(config.get("playerTankMachineGunBulletPool"));
        if (config.containsKey("rocketPool"))
            rocketPool = Integer.parseInt(config.get("rocketPool"));
        if (config.containsKey("gatlingBulletPool"))
            gatlingBulletPool = Integer.parseInt(config.get("gatlingBulletPool"));
        if (config.containsKey("wideGunBulletPool"))
            wideGunBulletPool = Integer.parseInt(config.get("wideGunBulletPool"));
        if (config.containsKey("magnumPistolBulletPool"))
            magnumPistolBulletPool = Integer.parseInt(config.get("magnumPistolBulletPool"));
        if (config.containsKey("grenadePool"))
            grenadePool = Integer.parseInt(config.get("grenadePool"));
        if (config.containsKey("homingBulletPool"))
            homingBulletPool = Integer.parseInt(config.get("homingBulletPool"));
        if (config.containsKey("shotgunBulletPool"))
            shotgunbulletpool = Integer.parseInt(config.get("shotgunBulletPool"));
        if (config.containsKey("cannonBallBulletPool"))
            cannonballbulletpool = Integer.parseInt(config.get("cannonBallBulletPool"));
        if (config.containsKey("sideCollidingBulletPool"))
            sideCollidingBulletPool = Integer.parseInt(config.get("sideCollidingBulletPool"));
        if (config.containsKey("bouncyBallBulletPool"))
            bouncyballbulletpool = Integer.parseInt(config.get("bouncyBallBulletPool"));
        if (config.containsKey("chainLightningPool"))
            chainlightningpool = Integer.parseInt(config.get("chainLightningPool"));
        if (config.containsKey("bugBossRoofBombPool"))
            bugBossRoofBombPool = Integer.parseInt(config.get("bugBossRoofBombPool"));
        if (config.containsKey("rifleBulletPool"))
            riflebulletpool = Integer.parseInt(config.get("rifleBulletPool"));
        if (config.containsKey("grenadeBulletPool"))
            grenadebulletpool = Integer.parseInt(config.get("grenadeBulletPool"));
        if (config.containsKey("helicopterBulletPool"))
            helicopterbulletpool = Integer.parseInt(config.get("helicopterBulletPool"));
        if (config.containsKey("chaserBulletPool"))
            chaserbulletpool = Integer.parseInt(config.get("chaserBulletPool"));
        if (config.containsKey("roundingBulletPool"))
            roundingbulletpool = Integer.parseInt(config.get("roundingBulletPool"));
        if (config.containsKey("weaponXBulletPool"))
            weaponxbulletpool = Integer.parseInt(config.get("weaponXBulletPool"));
        if (config.containsKey("fireGunBulletPool"))
            fireGunbulletpool = Integer.parseInt(config.get("fireGunBulletPool"));
        if (config.containsKey("aircraftMissilePool"))
            aircraftmissilepool = Integer.parseInt(config.get("aircraftMissilePool"));
        if (config.containsKey("bouncyBulletPool"))
            bouncybulletpool = Integer.parseInt(config.get("bouncyBulletPool"));
        if (config.containsKey("airStrikeBombPool"))
            airstrikebombpool = Integer.parseInt(config.get("airStrikeBombPool"));
        if (config.containsKey("sniperMarkerMissilePool"))
            snipermarkermissilepool = Integer.parseInt(config.get("sniperMarkerMissilePool"));
        if (config.containsKey("machineGunBulletPool"))
            machinegunbulletpool = Integer.parseInt(config.get("machineGunBulletPool"));
        if (config.containsKey("laserBulletPool"))
            laserbulletpool = Integer.parseInt(config.get("laserBulletPool"));
        if (config.containsKey("bazookaBulletPool"))
            bazookabulletpool = Integer.parseInt(config.get("bazookaBulletPool"));
        if (config.containsKey("magneticBulletPool"))
            magneticBulletPool = Integer.parseInt(config.get("magneticBulletPool"));
        if (config.containsKey("customBulletPool"))
            customBulletPool = Integer.parseInt(config.get("customBulletPool"));
        if (config.containsKey("playerCustomBulletPool"))
            playerCustomBulletPool = Integer.parseInt(config.get("playerCustomBulletPool"));
        if (config.containsKey("rainingBulletPool"))
            rainingBulletPool = Integer.parseInt(config.get("rainingBulletPool"));
        if (config.containsKey("airMissilePool"))
            airmissilepool = Integer.parseInt(config.get("airMissilePool"));
        if (config.containsKey("alienGunBullet"))
            alienGunBulletPool = Integer.parseInt(config.get("alienGunBullet"));
        if (config.containsKey("plasmaGunBullet"))
            plasmaGunBulletPool = Integer.parseInt(config.get("plasmaGunBullet"));
        if (config.containsKey("sagittariusBossBullet"))
            sagittariusBossBulletPool = Integer.parseInt(config.get("sagittariusBossBullet"));
        if (config.containsKey("scorpioLaserPool"))
            scorpioLaserPool = Integer.parseInt(config.get("scorpioLaserPool"));
        if (config.containsKey("scorpioBulletPool"))
            scorpioBulletPool = Integer.parseInt(config.get("scorpioBulletPool"));
        if (config.containsKey("komodoAirBulletPool"))
            komodoAirBulletPool = Integer.parseInt(config.get("komodoAirBulletPool"));
        if (config.containsKey("komodoMissilePool"))
            komodoMissilePool = Integer.parseInt(config.get("komodoMissilePool"));
        if (config.containsKey("energyWavePool"))
            energyWavePool = Integer.parseInt(config.get("energyWavePool"));
        if (config.containsKey("wallMachineLaserPool"))
            wallMachineLaserPool = Integer.parseInt(config.get("wallMachineLaserPool"));

    }

    /**
     * Logs at level 2 with a fixed prefix so pool exhaustion is easy to find in logs.
     */
    public static void showBulletPoolEmptyMsg(String msg) {
        Debug.logWithLevel("bulletPoolEmpty: " + msg, (short) 2);

    }

    /**
     * Adds GRAVITY scaled by frame time to the vertical velocity and caps it at maxVelocityY. With
     * deltaTime 1, ten calls add 2.0 to velocity.y until the cap is reached.
     */
    public void applyGravity() {

        velocity.y += (GRAVITY) * deltaTime;
        if (velocity.y > maxVelocityY) velocity.y = maxVelocityY;

    }

    //check if current shot goes beyond game area. if true close current bullet
    public void checkForRemove() {
        // Once the grace timer reports completion it is stopped, and from then on the off-screen
        // test below runs on every call.
        if (checkForRemovalTimer.update()) {
            checkForRemovalTimer.stop();
        }
        if (!checkForRemovalTimer.isRunning()) {
            // Type 1 bullets are tested against bulletRemoveRect and all other types against
            // objectRemoveRect. A bullet no longer overlapping its rectangle is killed with
            // isImpactPlayed preset, so no impact effect spawns off-screen.
            if (type == 1) {
                if (!Utility.overlapsRect(this, PolygonMap.bulletRemoveRect)) {
                    isImpactPlayed = true;
                    killBullet();
                }
            } else {
                if (!Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
                    isImpactPlayed = true;
                    killBullet();
                }
            }
        }
    }

    /**
     * Looks ahead one step, using the position the bullet will have after this frame's velocity,
     * and ends the bullet if a matching collision polygon is there and does not ignore bullets.
     */
    public void checkForTerrain() {

        float x = position.x + velocity.x * deltaTime;
        float y = position.y + velocity.y * deltaTime;

        // Type 2 bullets add FLAG_IGNORE_ENEMY_BULLETS to the query mask, while other types query
        // FLAG_DEATH_COLLIDER alone.
        CollisionPoly p = PolygonMap.getInstance().getPolygonAtMasked(x, y,
                type == 2 ? CollisionPoly.FLAG_DEATH_COLLIDER | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS : CollisionPoly.FLAG_DEATH_COLLIDER
        );
        if (p != null && !p.ignoreBullets) killBullet();
    }

    /**
     * Only marks the bullet for removal. Unlike killBullet, it plays no impact effect or sound and
     * does not call onBulletDie.
     */
    public void collectedByPlayer() {
        setRemove(true);
    }

    /**
     * Measures real damage as the target's HP drop caused by external event 10, sent with this
     * bullet as the sender. It then passes that amount to onDamageObject, which wears down this
     * bullet's own HP.
     */
    public void damageObject(GameObject obj) {
        //avoid duplicate damage
        if ((currentHP <= 0)) {
            return;
        }
        // HP is sampled before the event so the difference can be taken afterwards.
        float hp = obj.currentHP;
        if (hp <= 0 || ignoreGameObjects) {
            return;
        }

        obj.onExternalEvent(10, this);
        // A target driven below zero counts as dropping to zero. For example, HP 5 falling to 3
        // gives 2 damage, and HP 5 falling to -1 gives 5 damage.
        hp -= (obj.currentHP < 0) ? 0 : obj.currentHP;

        // A target whose HP did not drop, such as one that absorbed the event, leaves the bullet
        // unchanged and does not count as a hit for accuracy.
        if (hp > 0) {
            hasDamagedObject = true;
            onDamageObject(hp, obj);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * True only when an owner exists and is flagged to take its bullets with it on death.
     */
    public boolean forceDieOnOwnerDeath() {
        return owner != null && owner.killBulletsOnDie;
    }

    /**
     * Returns the bone's current world position as a new Point when a bone is set. Otherwise it
     * returns the position object itself, so a caller that mutates the result moves the bullet.
     */
    public Point getImpactVFXPos() {
        if (impactVFXBone == null) {
            return position;
        }
        return new Point(impactVFXBone.getWorldX(), impactVFXBone.getWorldY());
    }

    /**
     * Resets per-use flags so a pooled instance starts clean. It is marked live again, with no
     * impact played, no accuracy recorded and no hit registered.
     */
    public void initialize() {

        if (animation != null)
            animation.animationId = 0;

        setRemove(false);
        isImpactPlayed = false;
        setHasRegisteredForAccuracy(false);
        hasDamagedObject = false;
    }

    /**
     * Requires owner to be non-null. The only caller here checks that first.
     */
    public boolean isOwnerBossOrSemiBoss() {
        return ((Constants.isBoss(owner.ID) || Constants.isSemiBoss(owner.ID) || Constants.isMiniBoss(owner.ID)));
    }

    /// <summary>removes the active bullet, registers accuracy and plays its impact sound and visual effects.</summary>
    public final void killBullet() {
        // Zeroing HP first makes later damageObject calls return early, so no further damage comes
        // from a dying bullet.
        currentHP = 0;
        // Accuracy and the hit sound apply only to type 1 bullets that actually lowered a target's
        // HP.
        if (type == 1) {
            if (hasDamagedObject) {
                // hasRegisteredForAccuracy keeps one bullet from being counted twice, and
                // bulletData.skipAccuracy lets a bullet opt out of the tally.
                if (!hasRegisteredForAccuracy) {
                    if (bulletData != null) {
                        if (!bulletData.skipAccuracy) {
                            ScoreManager.accuracy.recordSuccess(gunType);
                            setHasRegisteredForAccuracy(true);
                        }
                    }
                }
                // Plays at most one sound per bullet, for the first damaged enemy that is not
                // invulnerable, and only if playImpactSound is set. Non-enemy targets are skipped.
                Iterator iterator = damagedObject.keyIterator();
                Entity entity;
                //play one sound per bullet
                while (iterator.moveNext()) {
                    entity = damagedObject.get((Integer) iterator.getCurrent());
                    if (entity.isEnemy) {
                        if (!entity.enemy.invulnerable && playImpactSound) {
                            SoundManager.playSoundVolume(229,this.volume,false);
                            break;
                        }

                    }
                }
            }
        }

        // Skipped for bullets ended off-screen by checkForRemove or already given an impact
        // effect.
        if (!isImpactPlayed) {
            playImpactVFX();
        }
        // The subclass hook runs before removal is flagged, so it still sees the bullet as live.
        onBulletDie();
        setRemove(true);
    }

    /**
     * Routes every contact through a first-hit path and a repeat path. It always returns false,
     * leaving any response to the hooks.
     */
    @Override
    public boolean onCollision(GameObject obj) {
        //avoid duplicate collision
        if (damagedObject.get(obj.getUID()) == null) {
            // For ID 100 the shared player's immunity state is checked. An immune or unhurtable
            // player is not recorded in damagedObject, so the same bullet can still land its first
            // hit once that state ends.
            if (obj.ID == 100) {
                if (ViewGameplay.player.isImmune || ViewGameplay.player.invulnerable || !ViewGameplay.player.canBeHurt()) {
                    if(ViewGameplay.player.shieldActive) {
                        //killing bullet if shield is active
                        killBullet();
                    }
                    // The immune-player path returns before onCollisionBullet, so no
                    // repeat-collision logic runs for it.
                    return false;
                }
            }
            // Recorded before damageObject so that a collision triggered from inside the damage
            // event finds the UID and is not treated as a first hit again.
            damagedObject.put(obj.getUID(), obj);
            damageObject(obj);
            onCollisionFirstHit(obj); //called only on hitting first time
        }

        //do repetitive collision task
        onCollisionBullet(obj);
        // onCollisionBullet runs on every contact, including repeats with the same target.
        return false;
    }

    /**
     * Called once per target UID, right after the damage for that first contact is applied.
     */
    public abstract void onCollisionFirstHit(GameObject obj);

    /**
     * Called from killBullet after the impact effect and before removal is flagged.
     */
    public abstract void onBulletDie();

    /**
     * Called on every collision with any target, after the first-hit handling when that applies.
     */
    public abstract void onCollisionBullet(GameObject obj);

    /**
     * Treats damage dealt as wear on the bullet itself. HP at or below 0.2 ends it, so a bullet
     * with 1.0 HP that deals 0.9 is left at 0.1 and is killed.
     */
    public void onDamageObject(float damage, GameObject obj) {
        currentHP -= damage;
        if (currentHP <= 0.2f) {
            killBullet();
        }
    }

    /**
     * Handles two event ids after the base handling. Event 12 always ends the bullet. Event 611
     * ends it only when the owner is a boss, semi-boss or mini-boss, or is flagged to kill its
     * bullets on death.
     */
    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);
        switch (eventId) {
            case 12:
                killBullet();
                break;
            case 611:
                if (owner != null) {
                    if (isOwnerBossOrSemiBoss() || forceDieOnOwnerDeath()) {
                        killBullet();
                    }
                }
                break;
        }
    }

    /**
     * Hook for subclasses to react to ground contact. No method in this class calls it.
     */
    public abstract void onGroundCollision(Collision collision);

    public abstract void onObstacleCollision(GameObject obj);

    /**
     * Called by other code when the player touches the bullet. It ends the bullet only when the
     * spawn data asked for that.
     */
    public void onPlayerCollision() {
        if (killBulletOnPlayerCollision) killBullet();
    }

    /**
     * Subclass drawing, used only when the bullet is visible and not drawn as an additive
     * animation.
     */
    public abstract void paintBullet(PolygonSpriteBatch gl, Point cameraOffset);

    /**
     * Picks one draw path per frame. Additive bullets are queued on AdditiveObjectManager instance
     * 1 and drawn there, and others draw themselves through paintBullet.
     */
    @Override
    public void paint(PolygonSpriteBatch gl, Point cameraOffset) {

        if (invalid) {
            return;
        }
        if (!hide) {
            if (bullet.isAdditiveAnim) {
                AdditiveObjectManager.addObjectToInstance(1,this);
            } else {
                paintBullet(gl, cameraOffset);
            }
        }

        // Runs even when hide is set, so collision shapes can be seen for hidden bullets.
        if (collision != null) {
            collision.debugRender(gl, cameraOffset);
        }
    }

    /**
     * Spawns the impact effect in up to two ways depending on which data is set, then marks the
     * impact as played. The VFXData path returns early when the bullet is outside
     * bulletRemoveRect, and in that case isImpactPlayed stays false.
     */
    public void playImpactVFX() {
        // With both an effect id and VFXData set, this block runs and the VFXData branch below
        // also runs, so both effects spawn. This block uses the negated rotation as its angle.
        if (bulletImpactVFX != 0 && impactVFXData != null) {
            try {
                AdditiveVFX.createAdditiveVFX(
                        /*vfxId*/bulletImpactVFX,
                        /*vfxPosition*/getImpactVFXPos(),
                        /*reverse*/false,
                        1,/*frame*/
                        -rotation,
                        getScaleX() * 0.4f,/*scaleMultiplier*/
                        false/*forceScaleX*/,
                        this
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Without VFXData, the angle comes from the velocity direction plus 90 degrees rather than
        // from rotation.
        if (bulletImpactVFX != 0 && impactVFXData == null) {
            float angle = Utility.atan2Deg(velocity.x, -velocity.y);
            angle += 90f;

            try {
                AdditiveVFX.createAdditiveVFX(/*vfxId*/bulletImpactVFX, /*vfxPosition*/getImpactVFXPos(), /*reverse*/false, 1, /*frame*/
                        angle, getScaleX() * 0.4f, /*scaleMultiplier*/
                        false/*forceScaleX*/, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (impactVFXData != null) {

            // Skips effect and sound for bullets already outside the bullet play rectangle.
            if (!Utility.overlapsRect(this, PolygonMap.bulletRemoveRect))
                return;
            float scale = 1;
            // Only type 2 bullets take the impact bone's X scale, and the result is multiplied by
            // the bullet's own X scale.
            if (impactVFXBone != null && type == 2) scale = impactVFXBone.getScaleX();
            float angle = Utility.atan2Deg(velocity.x, -velocity.y);
            angle += 90f;

            // A soundId of -1 means no impact sound. This sound plays only on the VFXData path,
            // separate from the hit sound in killBullet.
            if (bulletData != null) {
                if (bulletData.soundId != -1) {
                    SoundManager.playSimple( bulletData.soundId,false);
                }
            }
            try {

                VFXData.spawnEffectAt(impactVFXData, getImpactVFXPos(), false, 1, angle, scale * getScaleX(), false, this,false,null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        isImpactPlayed = true;
    }

    /**
     * Applies type-dependent rules after readBulletData has copied the spawn values. Damage is set
     * by type, the removal grace timer and camera shake are prepared, and drawOrder and deltaTime
     * are reset for this use.
     */
    public void postInitialize(BulletData data) {

        playImpactSound = true;
        // Any view other than screen 500 marks the bullet as a GUI entity.
        isGUIEntity = GameManager.currentView.screenId != 500;
        //all enemy bullets deal a damage of 1
        if (type == 2) {
            // Overrides the damage copied by readBulletData, so BulletData.damage has no effect
            // for type 2.
            damage = 1;
        }

        // Debug multiplier for type 1 only. A damage of 3 becomes 60.
        if (Debug.highDamage) {
            if (type == 1) {
                damage = damage * 20;
            }
        }

        // Only type 2 bullets that are not destroyable are added to the enemy bullet list.
        canBeAddedToEnemyBulletList = (isBullet && type == 2 && !bullet.isDestroyable);

        // Runs after readBulletData, so a shake picked from the spawn data takes priority over the
        // animation-based table.
        checkForCamShake();

        // Type 1 bullets become removable off-screen after 0.1, and other types after 1, in the
        // Timer's units.
        if (this.type == 1)
            checkForRemovalTimer.restart(0.1f);
        else
            checkForRemovalTimer.restart(1);

        // Without play, checkForRemove would keep waiting on the grace timer instead of testing
        // the play-area rectangles.
        checkForRemovalTimer.play();

        targetX = data.targetX;
        targetY = data.targetY;
        // Replaces the drawOrder that readBulletData took from the data, picking a random value
        // between 90 and 190. The z already written into position is not changed.
        drawOrder = PlatformService.randomIntRange(90, 190);
        // Starts every use at unit time scale. Only type 2 bullets get later updates through
        // setDeltaTime.
        deltaTime = 1;

    }

    /**
     * Copies the spawn values into this instance and keeps a reference to the data for the
     * accuracy, sound and damage checks made later.
     */
    public void readBulletData(BulletData data) {

        bulletData = data;
        drawOrder = data.drawOrder;
        // Writes drawOrder into position z as well as into the field. postInitialize later changes
        // only the field.
        position.setXYZ(data.positionX, data.positionY, drawOrder);
        rotation = data.rotation;

        setScale(data.scaleX, data.scaleY);

        damage = data.damage;


        velocity.setXY(data.velocityX, data.velocityY);

        isCritical = data.isCritical;

        killBulletOnPlayerCollision = data.killOnPlayerCollision;

        impactVFXData = data.impactVFXData;

        // A null owner turns off both owner-based kill rules in onExternalEvent.
        owner = data.owner;

        // Picks one entry at random from the supplied list. A non-zero result blocks the
        // animation-based lookup in checkForCamShake.
        if (data.camShakeAnimations != null)
            camShakeAnimation = data.camShakeAnimations[PlatformService.randomIntBelow(data.camShakeAnimations.length)];

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * A zero id in the config keeps whatever id the bullet already had.
     */
    public void setCommomConfigValues(ConfigrationAttributes config) {
        if (config.bulletImpactId != 0)
            bulletImpactVFX = config.bulletImpactId;
    }

    /**
     * Only type 2 bullets follow external time scaling, and their skeleton animation is slowed or
     * sped up to match. Other types keep the deltaTime set in postInitialize.
     */
    @Override
    public void setDeltaTime(float dt) {
        if (type == 2) {
            deltaTime = dt;
            animation.skeleton.setTimeScale(dt);
        }
    }

    /**
     * Setter used by initialize and killBullet for the accuracy-recorded flag.
     */
    public void setHasRegisteredForAccuracy(boolean val) {
        hasRegisteredForAccuracy = val;
    }

    /**
     * Bullets are updated regardless of the player screen rectangle. Off-screen cleanup is left to
     * checkForRemove.
     */
    @Override
    public boolean shouldUpdateObject(Rect playerScreen) {

        return true;
    }

    /**
     * Ends the bullet when incoming damage brings its HP to zero or below. For example, 2 HP
     * taking 2 damage reaches 0 and is killed.
     */
    @Override
    public void takeDamage(Entity src, float dmg) {
        currentHP -= dmg;
        if (currentHP <= 0) killBullet();

    }

    /**
     * Per-frame order is subclass movement, drift with the shared SimpleObject, look-ahead terrain
     * test, animation index, collision bounds refresh and off-screen check.
     */
    @Override
    public void update() {

        // Runs first so the terrain test below predicts from the velocity the subclass set this
        // frame.
        updateBullet();
        updateWithSimpleObject();
        checkForTerrain();
        animation.setIndex(3);
        // Bounds are refreshed after all movement so this frame's collision tests use the final
        // position.
        updateCollision();
        checkForRemove();


    }

    /**
     * Subclass per-frame motion and behaviour, called at the start of update.
     */
    public abstract void updateBullet();

    public void updateCollision() {
        if (collision != null) {
            collision.updateBounds();
        }
    }

    /**
     * Carries the bullet along with the shared SimpleObject when one exists. A SimpleObject
     * velocity of (2, 0) at deltaTime 1 adds 2 to x each frame.
     */
    public void updateWithSimpleObject() {
        if(SimpleObject.getInstance()!=null) {
            position.x += SimpleObject.getInstance().velocity.x * deltaTime;
            position.y += SimpleObject.getInstance().velocity.y * deltaTime;
        }

    }

    /**
     * Chooses a camera shake from the table keyed by the current animation id, but only when spawn
     * data did not already supply one and a skeleton is loaded.
     */
    private void checkForCamShake() {
        if (camShakeAnimation != 0)
            return;
        if (animation == null || animation.skeleton == null)
            return;


        if (impactCamShakes == null) return;

        // Bullet animations with no table row get no camera shake.
        Integer[] animations = impactCamShakes.get(animation.animationId);

        if (animations != null) {
            // Picks one of the listed shakes at random, so bullets sharing an animation can shake
            // differently.
            camShakeAnimation = animations[PlatformService.randomIntBelow(animations.length)];
        }

    }

}
