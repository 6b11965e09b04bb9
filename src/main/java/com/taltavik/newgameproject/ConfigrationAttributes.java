/*
 * Loads one enemy's configuration map by name and copies each recognised key into a typed field.
 * Keys absent from the map leave the Java defaults: 0, false or null. Values are read as Strings
 * and parsed with the standard parse methods, so malformed text throws out of the constructor.
 * release drops the map and the multiplier array once the fields have been read.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ConfigrationAttributes {
    public int bulletImpactId = 0;
    public boolean isReleased = false;

    /**
     * The raw key-to-String map; after construction its HP entry holds the possibly overridden
     * value.
     */
    public DictionaryKeyValue attributes;

    public float hp;
    public float shootSpeed;
    public float initialMoveStraightTime;
    public float changeDirectionTimer;
    public float attackSpeedTimer;
    public float damage;
    public float damageMultiplier;
    public float scale;
    public int maxEnemySpawned;
    public float angularVelocity;
    public float timeBetweenEnemySpawn;
    public long destroyTime;
    public int bombPlantLoop;
    public float bulletDamage;

    public float explosionScale;
    public float fireRate;
    public int clipSize;
    public float timeInterval;
    public int count;
    public float hpShield;
    public float radius;
    public float acidicBodyDamage;
    public float speed;
    public float gravity;
    public float bulletLifeTimer;
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;

    public float range;
    public float rangeY;
    public float dieVelocityX;
    public float dieVelocityY;
    public float dieBlinkTime;
    public boolean facePlayer;
    public float hurtVelocityX;
    public float immuneTimer;
    public float removeTimer;

    public float gunBoss_restTimer;
    public String gunBoss_rangeDistance;
    public String gunBoss_powerUpAttachnment;
    public boolean isLoop;
    public boolean isSequence;

    public float maxDownwardVelocity;
    public boolean isDestroyable;

    public float criticalDamage;
    public float criticalChance;

    public float breakTimer;
    public int standLoop;
    public int attackLoop;
    public float jumpSpeed;
    public float jumpHeight;
    public boolean isRandomSpawn;

    public String randomBlasts;
    public String bigBlast;

    public float dieBlastTime;

    public float grenadeGravity;
    public float grenadeSpeed;
    public String grenadePathType;

    /**
     * Parsed from the hp_multipliers entry; it stays null when the key is missing.
     */
    public float [] hpMultipliers;

    public boolean isCustomized = false;
    /**
     * Each block runs only if its key is present, so a field keeps its default unless the map
     * names it. The number and kinds of fields loaded depend only on which keys exist.
     */
    public ConfigrationAttributes(String enemyName)
    {
        attributes = LoadResources.loadConfigMap(enemyName);
        if (attributes.containsKey("HP")) {
            // The HP text first passes through Enemy.findOverrideName with the enemy name. The
            // parsed float is then written back as text, so "100" is stored as "100.0".
            hp = Float.parseFloat(Enemy.findOverrideName(enemyName, (String) attributes.get("HP")));
            attributes.put("HP", hp + "");
        }

        if(attributes.containsKey("hp_multipliers"))
        {
            hpMultipliers = Utility.parseFloatArray((String) attributes.get("hp_multipliers"));
        }

        if (attributes.containsKey("attackSpeedTimer"))
        {
            attackSpeedTimer = Float.parseFloat((String) attributes.get("attackSpeedTimer"));
        }

        if (attributes.containsKey("timeBetweenEnemySpawn"))
        {
            timeBetweenEnemySpawn = Float.parseFloat((String) attributes.get("timeBetweenEnemySpawn"));
        }

        if (attributes.containsKey("bombPlantLoop"))
        {
            bombPlantLoop = Integer.parseInt((String) attributes.get("bombPlantLoop"));
        }
        if(attributes.containsKey("shootSpeed"))
        {
            shootSpeed = Float.parseFloat((String) attributes.get("shootSpeed"));
        }

        if(attributes.containsKey("changeDirectionTimer"))
        {
            changeDirectionTimer = Float.parseFloat((String) attributes.get("changeDirectionTimer"));
        }

        // The key here is configInitialMoveStraightTime, which does not match the field name.
        if (attributes.containsKey("configInitialMoveStraightTime"))
        {
            initialMoveStraightTime = Float.parseFloat((String) attributes.get("configInitialMoveStraightTime"));
        }

        if(attributes.containsKey("damage"))
        {
            damage = Float.parseFloat((String) attributes.get("damage"));
        }

        if(attributes.containsKey("damageMultiplier"))
        {
            damageMultiplier = Float.parseFloat((String) attributes.get("damageMultiplier"));
        }
        if(attributes.containsKey("scale"))
        {
            scale = Float.parseFloat((String) attributes.get("scale"));
        }
        if(attributes.containsKey("maxEnemySpawned"))
        {
            maxEnemySpawned = Integer.parseInt((String) attributes.get("maxEnemySpawned"));
        }
        if (attributes.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat((String) attributes.get("explosionScale"));
        }
        if (attributes.containsKey("destroyTime")) {
            destroyTime = Long.parseLong((String) attributes.get("destroyTime"));
        }

        if(attributes.containsKey("speed")) {
            speed = Float.parseFloat((String) attributes.get("speed"));
        }

        if (attributes.containsKey("gravity")) {
            gravity = Float.parseFloat((String) attributes.get("gravity"));
        }

        if(attributes.containsKey("maxDownwardVelocity")) {
            maxDownwardVelocity = Float.parseFloat((String) attributes.get("maxDownwardVelocity"));
        }

        if(attributes.containsKey("range")) {
            range = Float.parseFloat((String) attributes.get("range"));
        }
        if(attributes.containsKey("rangeY")) {
            rangeY = Float.parseFloat((String) attributes.get("rangeY"));
        }
        if(attributes.containsKey("dieVelocityX")) {
            dieVelocityX = Float.parseFloat((String) attributes.get("dieVelocityX"));
        }
        if(attributes.containsKey("dieVelocityY")) {
            dieVelocityY = Float.parseFloat((String) attributes.get("dieVelocityY"));
        }
        if(attributes.containsKey("dieBlinkTime")) {
            dieBlinkTime = Float.parseFloat((String) attributes.get("dieBlinkTime"));
        }

        // Boolean.parseBoolean yields true only for "true", ignoring case; any other text,
        // including "yes", gives false.
        if(attributes.containsKey("facePlayer")) {
            facePlayer = Boolean.parseBoolean((String) attributes.get("facePlayer"));
        }

        if(attributes.containsKey("hpShield")) {
            hpShield = Float.parseFloat((String) attributes.get("hpShield"));
        }

        if(attributes.containsKey("radius")) {
            radius = Float.parseFloat((String) attributes.get("radius"));
        }

        if(attributes.containsKey("angularVelocity")) {
            angularVelocity = Float.parseFloat((String) attributes.get("angularVelocity"));
        }

        if(attributes.containsKey("isLoop")) {
            isLoop = Boolean.parseBoolean((String) attributes.get("isLoop"));
        }
        if(attributes.containsKey("isSequence")) {
            isSequence = Boolean.parseBoolean((String) attributes.get("isSequence"));
        }

        if(attributes.containsKey("intervalBetweenTwoObjects")) {
            intervalBetweenTwoObjects = (String) attributes.get("intervalBetweenTwoObjects");
        }

        if(attributes.containsKey("intervalBetweenTwoWaves")) {
            intervalBetweenTwoWaves = (String) attributes.get("intervalBetweenTwoWaves");
        }

        // These three keys are stored in fields with the gunBoss_ prefix; rangeDistance and
        // powerUpAttachnment are kept as raw text.
        if(attributes.containsKey("powerUpAttachnment")) {
            gunBoss_powerUpAttachnment = (String) attributes.get("powerUpAttachnment");
        }

        if(attributes.containsKey("rangeDistance")) {
            gunBoss_rangeDistance = (String) attributes.get("rangeDistance");
        }

        if(attributes.containsKey("restTimer")) {
            gunBoss_restTimer = Float.parseFloat((String) attributes.get("restTimer"));
        }

        if(attributes.containsKey("hurtVelocityX")) {
            hurtVelocityX = Float.parseFloat((String) attributes.get("hurtVelocityX"));
        }

        if(attributes.containsKey("immuneTimer")) {
            immuneTimer = Float.parseFloat((String) attributes.get("immuneTimer"));
        }

        if(attributes.containsKey("clipSize")) {
            clipSize = Integer.parseInt((String) attributes.get("clipSize"));
        }
        // fireRate and criticalChance are parsed with Integer.parseInt before being stored as
        // floats, so their text must be whole numbers; "1.5" throws NumberFormatException.
        if(attributes.containsKey("fireRate")) {
            fireRate = Integer.parseInt((String) attributes.get("fireRate"));
        }
        if(attributes.containsKey("criticalChance")) {
            criticalChance = Integer.parseInt((String) attributes.get("criticalChance"));
        }
        if(attributes.containsKey("criticalDamage")) {
            criticalDamage = Float.parseFloat((String) attributes.get("criticalDamage"));
        }
        if(attributes.containsKey("removeTimer")) {
            removeTimer = Float.parseFloat((String) attributes.get("removeTimer"));
        }
        if(attributes.containsKey("breakTimer")) {
            breakTimer = Float.parseFloat((String) attributes.get("breakTimer"));
        }

        if(attributes.containsKey("standLoop")) {
            standLoop = Integer.parseInt((String) attributes.get("standLoop"));
        }

        if(attributes.containsKey("attackLoop")) {
            attackLoop = Integer.parseInt((String) attributes.get("attackLoop"));
        }

        if(attributes.containsKey("timeInterval")) {
            timeInterval = Float.parseFloat((String) attributes.get("timeInterval"));
        }

        if(attributes.containsKey("count")) {
            count = Integer.parseInt((String) attributes.get("count"));
        }

        if(attributes.containsKey("jumpSpeed")) {
            jumpSpeed = Float.parseFloat((String) attributes.get("jumpSpeed"));
        }

        if(attributes.containsKey("jumpHeight")) {
            jumpHeight = Float.parseFloat((String) attributes.get("jumpHeight"));
        }

        if(attributes.containsKey("isRandomSpawn")) {
            isRandomSpawn = Boolean.parseBoolean((String) attributes.get("isRandomSpawn"));
        }
        if(attributes.containsKey("acidicBodyDamage")) {
            // acidicBodyDamage and bulletDamage, like fireRate, accept only whole-number text.
            acidicBodyDamage = Integer.parseInt((String) attributes.get("acidicBodyDamage"));
        }
        if(attributes.containsKey("bulletDamage")) {
            bulletDamage = Integer.parseInt((String) attributes.get("bulletDamage"));
        }
        if(attributes.containsKey("isDestroyable")) {
            isDestroyable = Boolean.parseBoolean((String) attributes.get("isDestroyable"));
        }
        if(attributes.containsKey("bulletLifeTimer")) {
            bulletLifeTimer = Float.parseFloat((String) attributes.get("bulletLifeTimer"));
        }
        if(attributes.containsKey("bulletImpact")) {
            // Only the hash of the impact name is kept, as an id comparable with other hashString
            // results.
            bulletImpactId = PlatformService.hashString((String) attributes.get("bulletImpact"));
        }

        if(attributes.containsKey("randomBlasts")) {
            randomBlasts = (String) attributes.get("randomBlasts");
        }

        if(attributes.containsKey("bigBlast")) {
            bigBlast = (String) attributes.get("bigBlast");
        }

        if(attributes.containsKey("dieBlastTime")) {
            dieBlastTime = Float.parseFloat((String) attributes.get("dieBlastTime"));
        }

        if(attributes.containsKey("grenadePathType")) {
            grenadePathType = (String) attributes.get("grenadePathType");
        }
        if(attributes.containsKey("grenadeSpeed")) {
            grenadeSpeed = Float.parseFloat((String) attributes.get("grenadeSpeed"));
        }
        if(attributes.containsKey("grenadeGravity")) {
            grenadeGravity = Float.parseFloat((String) attributes.get("grenadeGravity"));
        }

    }

    /**
     * Returns at once if isReleased is already set; otherwise it drops the map and the multiplier
     * array, while the parsed fields stay usable.
     */
    public void release()
    {
        if(isReleased)
            return;
        attributes = null;
        hpMultipliers = null;
        isReleased = false;
    }
}
