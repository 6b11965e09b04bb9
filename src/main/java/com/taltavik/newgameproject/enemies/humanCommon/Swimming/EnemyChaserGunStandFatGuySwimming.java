/*
 * Builds a swimming enemy that throws GrenadeBullet shots at the player and is driven by a table
 * of states. The constructor loads the shared CSV config once and reads the per-placement stats,
 * where values in the map override the CSV defaults. It then builds the Spine animation and
 * collision box, registers the states, enters the one stored under key 4 and caches the "shoot"
 * bone. Each frame updateEnemy ticks the current state, advances the skeleton and refreshes the
 * bounds. Collisions and animation events go to that same current state, and onAttackEvent
 * launches a ChaserBullet from the "shoot" bone.
 */
package com.taltavik.newgameproject.enemies.humanCommon.Swimming;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyChaserGunStandFatGuySwimming extends Enemy {
    /**
     * Shared by every instance. loadConfig fills it lazily, and _initStatic or _deallocateStatic
     * clears it.
     */
    public static ConfigrationAttributes attributes;

    /*******************************************************************************************************************************
     * CONSTRUCTOR AND INITIALSE METHODS
     * *****************************************************************************************************************************
     */
    public EnemyChaserGunStandFatGuySwimming(EntityMapInfo eme, int type) {
        super(331, eme);
        this.type = type;
        // Must run before readStats, which falls back to attributes for every stat missing from
        // the placement map.
        loadConfig();
        // Created before readStats and initAnimation because initAnimation writes its x and y.
        knockbackVelocity = new Point();
        Bullet.initChaserBulletPool();
        // Must run before initAnimation, which copies hitSpeed, fallSpeedScale and speedScale into
        // the knockback vector and the flicker timer.
        readStats(eme.attributes);
        isHuman = true;
        isShielded = true;

        initAnimation();
        loadConstants();
        initFromAttributes(attributes);
        initStates();

        // Key 4 holds StateSwimIdle in initStates, so the enemy starts in that state. initStates
        // must already have run, or the lookup finds nothing to enter.
        dieState = 4;
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /*******************************************************************************************************************************
     * GENERAL METHODS
     * *****************************************************************************************************************************
     */
    private void initStates() {
        // states keyed by state id
        stateMap = new DictionaryKeyValue<>();
        // Each state is built around this enemy. The keys are the ids later stored in spawnState,
        // recoverState and deathState.
        stateMap.put(4, new StateSwimIdle(this));
        stateMap.put(2, new StateSwimAttack(this));
        // spawnState points at the StateSwimAttack entry registered just above.
        spawnState = 2;
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // recoverState and deathState name the StateSwimHurt (3) and StateSwimDie (6) entries.
        recoverState = 3;
        deathState = 6;
    }

    public static void loadConfig() {
        // Returns early when the config is already loaded, so the CSV is parsed once and shared
        // until _deallocateStatic or _initStatic clears it.
        if (attributes != null) {
            return;
        }

        attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/fatGuy/EnemyChaserGunStandFatGuySwimming.csv");

    }

    /**
     * Each stat uses the placement's own value when its key is present, parsed from a String, and
     * otherwise the CSV default. A value that is present but not a number throws
     * NumberFormatException. Example: "HP" = "250" sets both maxHP and currentHP to 250; without
     * the key both take attributes.hp.
     */
    private void readStats(DictionaryKeyValue eme) {
        //from EntityMapInfo
        maxHP = currentHP = eme.containsKey("HP") ? Float.parseFloat((String) eme.get("HP")) : attributes.hp;
        damage = eme.containsKey("damage") ? Float.parseFloat((String) eme.get("damage")) : attributes.damage;
        movementSpeed = eme.containsKey("speed") ? Float.parseFloat((String) eme.get("speed")) : attributes.speed;
        gravity = eme.containsKey("gravity") ? Float.parseFloat((String) eme.get("gravity")) : attributes.gravity;
        maxVelocityY = eme.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) eme.get("maxDownwardVelocity")) : attributes.maxDownwardVelocity;
        // dieVelocityX feeds hitSpeed, dieVelocityY feeds fallSpeedScale and dieBlinkTime feeds
        // speedScale. initAnimation later turns these into the knockback vector and the flicker
        // timer.
        hitSpeed = eme.containsKey("dieVelocityX") ? Float.parseFloat((String) eme.get("dieVelocityX")) : attributes.dieVelocityX;
        fallSpeedScale = eme.containsKey("dieVelocityY") ? Float.parseFloat((String) eme.get("dieVelocityY")) : attributes.dieVelocityY;
        speedScale = eme.containsKey("dieBlinkTime") ? Float.parseFloat((String) eme.get("dieBlinkTime")) : attributes.dieBlinkTime;
        // The range is written as "min-max" and split on "-". Example: "300-500" makes
        // randomFloatRange pick a value between 300 and 500, once per instance. Without the key,
        // the gunBoss_rangeDistance default is split the same way.
        String[] rangeDistStr = eme.containsKey("rangeDistance") ? Utility.splitString((String) eme.get("rangeDistance"), "-") : Utility.splitString(attributes.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistStr[0]), Float.parseFloat(rangeDistStr[1]));
        // These three use Integer.parseInt, so a value such as "2.5" throws.
        standloop = eme.containsKey("standLoop") ? Integer.parseInt((String) eme.get("standLoop")) : attributes.standLoop;
        attackloop = eme.containsKey("attackLoop") ? Integer.parseInt((String) eme.get("attackLoop")) : attributes.attackLoop;
        jumpSpeedX = eme.containsKey("jumpSpeed") ? Integer.parseInt((String) eme.get("jumpSpeed")) : attributes.jumpSpeed;
    }

    private void initAnimation() {
        // Multitype
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborgSwim);
        } else {
            BitmapCacher.loadFatGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuySwim);
        }
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The box is built from the Spine skeleton, so its bounds follow the animated pose.
        // updateEnemy refreshes them every frame.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        // These lookups need the skeleton created above.
        cacheWeaponBone();
        findShootBone();
        findRootBone();
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    private void findRootBone() {
        // Spine's findBone returns null when no bone has the given name, so the skeleton must
        // contain a "root" bone.
        this.aimBone = animation.skeleton.skeleton.findBone("root");
    }

    private void findShootBone() {
        // The "shoot" bone is kept in headBone and is the spawn point in onAttackEvent, which
        // would throw if the bone were missing.
        this.headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        // Collision response is left entirely to whichever state is active.
        currentState.onCollide(gameObject);
    }

    /*******************************************************************************************************************************
     * UPDATE METHODS
     * *****************************************************************************************************************************
     */
    @Override
    public void onAttackEvent() {
        float sx = headBone.getWorldX();
        float sy = headBone.getWorldY();
        float angle = this.rotation;
        // Only X is flipped by movingDirection, and Y is the negated sine. Example: rotation 0
        // with movingDirection 1 gives direction (1, 0) and rot -180; with movingDirection -1 it
        // gives direction (-1, 0) and rot 0.
        float rot = movingDirection == -1 ? -angle : angle - 180;
        float directionX = Utility.cosDeg(angle);
        float directionY = -Utility.sinDeg(angle);

        // The bullet gets one more than this enemy's draw order. owner is assigned after set() so
        // the spawned bullet records this enemy.
        bulletData.set(sx, sy, directionX * movingDirection, directionY, getScaleX(), getScaleY(), rot, damage, false, this.drawOrder + 1);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the skeleton advances, then the bounds are recomputed, so
        // the bounds match this frame's pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public static void _initStatic() {
        // Drops the reference without calling release.
        attributes = null;
    }

    public static void _deallocateStatic() {
        // Releases first and then clears, so the next loadConfig reads the CSV again.
        if (attributes != null) {
            attributes.release();
        }
        attributes = null;
    }

    public void loadConstants() {
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;

        // Stand and attack animations come from the HUMAN_ON_PARACHUTE set, while movement
        // animations come from HUMAN_SWIMING.
        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.FAT_GUY_WALK;
        idleAnim = Constants.HUMAN_SWIMING.FAT_GUY_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.FAT_GUY_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.FAT_GUY_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.FAT_GUY_LAND;
        // This later assignment replaces the FAT_GUY stun value set at the top, so stunAnim ends
        // up holding the swimming one.
        stunAnim = Constants.HUMAN_SWIMING.STUN;

    }

    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean deallocating = false;

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String animationName) {
        // Animation events are forwarded to the current state, so each state decides what an event
        // means for it.
        currentState.onAnimationEvent(trackIndex, time, animationName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }

    @Override
    public void _deallocateClass() {
        // If super._deallocateClass leads back here, the nested call returns at once. The flag is
        // cleared afterwards so a later deallocation can run again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }
}
