/*
 * Builds a swimming human enemy whose stats come from per-entity map attributes, with a CSV config
 * shared by every instance as the fallback, and whose behaviour is run by state objects held in an
 * integer-keyed map. The constructor loads the config, applies the stats, builds the skeleton
 * animation and collision box, fills the state map and enters the patrol state. Each frame,
 * updateEnemy runs the current state, advances the animation and refreshes the collision bounds.
 * Collision and animation callbacks are forwarded to the current state, and attack events spawn a
 * chaser bullet from the skeleton's shoot bone.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyChaserGunRunFatGuySwimming extends Enemy {
    public static ConfigrationAttributes config;

    public EnemyChaserGunRunFatGuySwimming(EntityMapInfo eMapInfo, int type) {
        super(328, eMapInfo);
        this.type = type;
        // Must run before applyConfig, whose fallbacks read fields of the static config; a missing
        // attribute key with no config loaded would fail with a NullPointerException.
        loadConfig();
        // Created before createAnimation, which writes its x and y.
        this.knockbackVelocity = new Point();

        // Runs before any attack event can reach ChaserBullet.spawn in onAttackEvent.
        Bullet.initChaserBulletPool();
        // Sets hitSpeed, fallSpeedScale and speedScale, which createAnimation reads next, so this
        // call must stay ahead of it.
        applyConfig(eMapInfo.attributes);
        isHuman = true;
        isShielded = true;
        createAnimation();
        setConstants();
        initFromAttributes(EnemyChaserGunRunFatGuySwimming.config);
        initStates();
        // The enemy starts in the patrol state with id 1. enter is called once here so that
        // state's entry logic runs before the first update.
        dieState = 1;
        currentState = (EnemyState) stateMap.get(1);
        currentState.enter();
    }

    // State ids: 1 patrol, 2 attack, 3 hurt, 6 die, 12 fire, 13 shock, 14 knockback, 15 slow
    private void initStates() {
        // spawnState, recoverState and deathState hold keys of this map, so renumbering a state
        // here means changing them too.
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(1, new StateSwimPatrol(this));
        stateMap.put(2, new StateSwimAttack(this));
        spawnState = 2;
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));
        recoverState = 3;
        deathState = 6;
    }

    /**
     * Guards _deallocateClass against re-entry: a nested call made while super._deallocateClass
     * runs returns at once, and the flag is cleared afterwards so a later call runs in full.
     */
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * Loads the CSV only on the first call; later instances reuse the same static config until
     * _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/fatGuy/EnemyChaserGunRunFatGuySwimming.csv");
    }

    /**
     * Each stat takes the entity's attribute string when the key is present and the config value
     * otherwise, and a present but unparsable string throws NumberFormatException out of the
     * constructor. The die velocity and blink time keys fill hitSpeed, fallSpeedScale and
     * speedScale, which become the knockback velocity and the flicker timer.
     */
    private void applyConfig(DictionaryKeyValue entityAttributes) {
        maxHP = currentHP = (entityAttributes.containsKey("HP")) ? Float.parseFloat((String) entityAttributes.get("HP")) : config.hp;
        damage = entityAttributes.containsKey("damage") ? Float.parseFloat((String) entityAttributes.get("damage")) : config.damage;
        movementSpeed = entityAttributes.containsKey("speed") ? Float.parseFloat((String) entityAttributes.get("speed")) : config.speed;
        gravity = entityAttributes.containsKey("gravity") ? Float.parseFloat((String) entityAttributes.get("gravity")) : config.gravity;
        maxVelocityY = entityAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) entityAttributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = entityAttributes.containsKey("dieVelocityX") ? Float.parseFloat((String) entityAttributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = entityAttributes.containsKey("dieVelocityY") ? Float.parseFloat((String) entityAttributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = entityAttributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) entityAttributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // The range is written as min-max, so "200-400" splits into 200 and 400, and range becomes
        // a random float between them that differs per instance.
        String rangestr = entityAttributes.containsKey("rangeDistance") ? (String) entityAttributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        String[] tokenRange = Utility.splitString(rangestr, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(tokenRange[0]), Float.parseFloat(tokenRange[1]));
        standloop = (entityAttributes.containsKey("standLoop")) ? Integer.parseInt((String) entityAttributes.get("standLoop")) : config.standLoop;
        attackloop = (entityAttributes.containsKey("attackLoop")) ? Integer.parseInt((String) entityAttributes.get("attackLoop")) : config.attackLoop;
        // Parsed with Integer.parseInt, so a value such as "2.5" throws where the float fields
        // above would accept it.
        jumpSpeedX = (entityAttributes.containsKey("jumpSpeed")) ? Integer.parseInt((String) entityAttributes.get("jumpSpeed")) : config.jumpSpeed;
    }

    private void createAnimation() {
        // Type 1 picks the cyborg skin, and every other type uses the plain one. The bitmap is
        // loaded before the SkeletonAnimation is built from it.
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

        // Built from the skeleton, so it must follow the animation; the bone lookups below need
        // the skeleton too.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();
        findShootBone();
        findRootBone();
    }

    private void findRootBone() {
        // Spine's findBone returns null when no bone has the name, so a skeleton without a root
        // bone leaves aimBone null.
        aimBone = animation.skeleton.skeleton.findBone("root");
    }

    private void findShootBone() {
        // The shoot bone kept in headBone gives onAttackEvent the bullet's world start point.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases and drops the shared config, so the next loadConfig reads the CSV again.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        // Only clears the reference, without calling release.
        config = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // Collision response is left to whichever state is current.
        currentState.onCollide(other);
    }

    // Fires a chaser bullet from the shoot bone along the current rotation
    @Override
    public void onAttackEvent() {

        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        // Sets the bullet angle. Facing left (-1) negates the rotation; otherwise 180 is
        // subtracted. A rotation of 30 gives -30 facing left and -150 facing right.
        float angle = this.rotation;
        if (movingDirection == -1) {
            angle = -angle;
        } else {
            angle = angle - 180;
        }
        // The direction is (movingDirection * cos, -sin) of the rotation. With rotation 0 and
        // movingDirection 1 it is (1, 0); with rotation 90 it is (0, -1) for either direction.
        float cosDeg = Utility.cosDeg(this.rotation);
        float sinDeg = -Utility.sinDeg(this.rotation);
        bulletData.set(x, y, movingDirection * cosDeg, sinDeg, getScaleX(), getScaleY(), angle, damage, false, this.drawOrder + 1);
        // The shared bulletData is filled in place and then tagged with this enemy as its owner
        // before spawning.
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Drawing is delegated to EnemyUtils with the given batch and point.
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances. The bounds are recomputed last so
        // collisions see this frame's pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public void setConstants() {
        // Overwritten by the last line of this method.
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;

        landAnim3 = Constants.FAT_GUY.LAND_3;

        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.WALK_2;
        idleAnim = Constants.HUMAN_SWIMING.IDLE;
        fallAnim = Constants.HUMAN_SWIMING.FALL;
        spawnAnim = Constants.HUMAN_SWIMING.SPAWN;
        landAnim = Constants.HUMAN_SWIMING.LAND;
        // Replaces the FAT_GUY stun set at the top, so the swimming stun is the value kept.
        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }

    @Override
    public void onCustomAnimEvent(int trackID, float trackTime, String eventName) {
        // Animation events and track completions go to the current state, which decides how to
        // react.
        currentState.onAnimationEvent(trackID, trackTime, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackID) {
        currentState.onAnimationComplete(trackID);
    }

    @Override
    public void resetGameObject() {
        // Adds nothing to the superclass reset.
        super.resetGameObject();
    }

}
