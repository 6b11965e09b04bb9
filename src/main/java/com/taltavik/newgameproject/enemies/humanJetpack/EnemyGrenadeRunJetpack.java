/*
 * Builds a small human enemy on a jetpack that patrols and throws grenades at the player. The
 * constructor reads a CSV config that all instances share, lets per-map attributes override it,
 * builds the Spine skeleton and collision box, and then registers the states and enters patrol.
 * Each frame, updateEnemy runs the current state, advances the animation and refreshes the
 * collision bounds. Collisions and animation callbacks go straight to the current state. When
 * onAttackEvent is called, a grenade spawns at the "shoot" bone and heads for the player's
 * position at that moment.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackThrowGrenade;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyGrenadeRunJetpack extends Enemy {
    /**
     * Shared by every instance. loadConfig fills it once, and _deallocateStatic or _initStatic set
     * it back to null so the next constructor reloads it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Re-entry guard for _deallocateClass; it is true only while that method is running.
     */
    public boolean isDeallocating = false;
    /**
     * Bone named "shoot"; its world position is where each grenade spawns. It is cleared to null
     * in _deallocateClass.
     */
    public Bone throwBone;

    public EnemyGrenadeRunJetpack(EntityMapInfo entityMapInfo, int subType) {
        super(70, entityMapInfo);

        type = subType;
        // Must come before applyConfig, because every key missing from the map attributes falls
        // back to a field of configAttributes.
        loadConfig();
        // Created here because initAnimation writes its x and y.
        knockbackVelocity = new Point();

        // Readies the grenade pool before onAttackEvent can first call GrenadeBullet.spawn.
        Bullet.initGrenadeBulletPool();
        // Must run before initAnimation, which copies movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale into velocity, knockback and the flicker timer.
        applyConfig(entityMapInfo.attributes);

        isHuman = true;
        sizeType = 3;
        isShielded = true;
        initAnimation();
        initConstants();
        initFromAttributes(configAttributes);
        // Runs last, so the patrol state's enter() sees the finished animation, collision box and
        // animation IDs.
        initStates();
    }

    private void initStates() {
        // Keys are state IDs: 126 patrol, 131 grenade throw, 132 jetpack death, 13 shock death,
        // 128 hurt.
        stateMap = new DictionaryKeyValue();
        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(131, new StateJetpackThrowGrenade(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        // spawnState names the throw state, but the state actually entered below is patrol (126).
        spawnState = 131;
        stateMap.put(128, new StateJetpackHurt(this));

        recoverState = 128;
        dieState = 126;
        deathState = 132;
        // Assigning currentState does not run its entry logic, so enter() is called explicitly.
        currentState = (EnemyState) stateMap.get(126);
        currentState.enter();
    }

    public static void loadConfig() {
        // Lazy load: only the first instance parses the CSV, and later ones reuse the same object.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/smallGuy/EnemyGrenadeRunJetpack.csv");
    }

    private void applyConfig(DictionaryKeyValue allDetails) {
        // Each field below takes the per-map attribute string when present and parses it as a
        // float; otherwise it takes the CSV default. A non-numeric attribute throws
        // NumberFormatException.
        currentHP = allDetails.containsKey("HP") ? Float.parseFloat((String) allDetails.get("HP")) : configAttributes.hp;
        // The enemy starts at full health, so maxHP copies the starting HP.
        maxHP = currentHP;
        damage = allDetails.containsKey("damage") ? Float.parseFloat((String) allDetails.get("damage")) : configAttributes.damage;
        movementSpeed = allDetails.containsKey("speed") ? Float.parseFloat((String) allDetails.get("speed")) : configAttributes.speed;

        gravity = allDetails.containsKey("gravity") ? Float.parseFloat((String) allDetails.get("gravity")) : configAttributes.gravity;
        maxVelocityY = allDetails.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) allDetails.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // dieVelocityX and dieVelocityY go into hitSpeed and fallSpeedScale, which initAnimation
        // copies into knockbackVelocity x and y.
        hitSpeed = allDetails.containsKey("dieVelocityX") ? Float.parseFloat((String) allDetails.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = allDetails.containsKey("dieVelocityY") ? Float.parseFloat((String) allDetails.get("dieVelocityY")) : configAttributes.dieVelocityY;
        // dieBlinkTime is kept in speedScale and later becomes the flickerTimer duration.
        speedScale = allDetails.containsKey("dieBlinkTime") ? Float.parseFloat((String) allDetails.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // The value has the form "min-max". For example, "300-500" splits into "300" and "500",
        // and range becomes a random float between them. Each instance draws its own range.
        String rangeDistance = allDetails.containsKey("rangeDistance") ? ((String) allDetails.get("rangeDistance")) : configAttributes.gunBoss_rangeDistance;
        String[] rangeDistanceValues = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistanceValues[0]), Float.parseFloat(rangeDistanceValues[1]));

        // Parsed as integers, so a value such as "2.5" throws NumberFormatException.
        standloop = allDetails.containsKey("standLoop") ? Integer.parseInt((String) allDetails.get("standLoop")) : configAttributes.standLoop;
        attackloop = allDetails.containsKey("attackLoop") ? Integer.parseInt((String) allDetails.get("attackLoop")) : configAttributes.attackLoop;

        // Grenade physics are stored on bulletData before any throw; onAttackEvent later adds
        // position, damage and target to the same object.
        bulletData.gravity = allDetails.containsKey("grenadeGravity") ? Float.parseFloat((String) allDetails.get("grenadeGravity")) : configAttributes.grenadeGravity;
        bulletData.speed = allDetails.containsKey("grenadeSpeed") ? Float.parseFloat((String) allDetails.get("grenadeSpeed")) : configAttributes.grenadeSpeed;

        String pathType = allDetails.containsKey("grenadePathType") ? (String) allDetails.get("grenadePathType") : configAttributes.grenadePathType;
        // The comparison is exact and case-sensitive: only "low" picks the direct path, and any
        // other text, such as "LOW" or "high", picks the arc.
        if (pathType.equals("low"))
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        else
            bulletData.angleMode = GrenadeBullet.angleModeArc;

    }

    private void initAnimation() {
        // Subtype 1 uses the cyborg skeleton and every other subtype the regular small guy. The
        // load call runs before SkeletonAnimation reads the cached data.
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }

        setJetpackAttachments();
        // The enemy starts moving horizontally at the configured speed.
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);
        // The box follows the Spine skeleton; updateEnemy calls updateBounds each frame to match
        // the current pose.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");


        cacheWeaponBone();
        findShootBone();
    }

    private void findShootBone() {
        // Spine's findBone returns null when the skeleton has no bone with that name.
        throwBone = animation.skeleton.skeleton.findBone("shoot");

    }

    /**
     * Releases the shared config and clears it, so the next constructor call reloads the CSV.
     */
    public static void _deallocateStatic() {

        if (configAttributes != null)
            configAttributes.release();
        configAttributes = null;
    }

    /**
     * Only clears the reference, without calling release().
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // The current state alone decides how a collision is handled.
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        // The spawn point is the throw bone's current world position. Direction and rotation are
        // passed as zero, and the layer is one above the enemy's drawOrder.
        bulletData.set(throwBone.getWorldX(),throwBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), (0), damage, false,
            drawOrder + 1);
        bulletData.owner = this;
        // grenade is aimed at the current player position
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        GrenadeBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch,point);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances, and the bounds refresh last so
        // collision matches the newest pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    //Configs Start
    public void initConstants() {
        // Hit, stun and shoot reactions use small-guy animation IDs. Stand, idle and walk use the
        // parachute stand animation, and attack, fall, spawn and land all use the parachute fall
        // animation.
        stunAnim = Constants.SMALL_GUY.stunAnim;
        deathAnim2 = Constants.SMALL_GUY.deathAnim2;
        knockbackAnim = Constants.SMALL_GUY.knockbackAnim;
        landAnim3 = Constants.SMALL_GUY.landAnim3;
        hitAnimA = Constants.SMALL_GUY.hitAnimA;
        hurtAnim = Constants.SMALL_GUY.hurtAnim;
        this.shootAnimA = Constants.SMALL_GUY.shootAnimA;
        this.shootAnimB = Constants.SMALL_GUY.shootAnimB;
        this.shootAnimC = Constants.SMALL_GUY.shootAnimC;


        this.standAnim = Constants.HUMAN_ON_PARACHUTE.standAnim;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.standAnim;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.standAnim;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.fallAnim;
        landAnim = Constants.HUMAN_ON_PARACHUTE.fallAnim;

    }

    @Override
    public void onCustomAnimEvent(int ind, float time, String value) {
        currentState.onAnimationEvent(ind,time,value);
    }

    @Override
    public void onAnimStateComplete(int animID) {
        currentState.onAnimationComplete(animID);
    }

    @Override
    public void _deallocateClass() {
        // A nested call made while deallocation is already under way returns at once.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        // Drops this class's bone reference before the base class tears down the rest.
        throwBone =null;
        super._deallocateClass();

        // Resets the guard so a reused object can be deallocated again.
        isDeallocating = false;
    }


    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
