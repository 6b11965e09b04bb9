/*
 * Builds a shielded, stationary, gun-carrying small human enemy and runs it as a state machine.
 * The constructor reads per-placement map attributes, falling back to one csv config shared by
 * every instance. It sets health to base HP plus a shield amount, builds the skeleton and
 * collision box, assigns the shielded animation ids and enters the shielded stand state. Each
 * frame the current state updates, then the animation advances and the collision bounds follow it.
 * When the shield break animation completes, the animation ids and the stand and attack state keys
 * switch to unshielded values; attack events fill bulletData from the shoot bone and aim angle.
 */
package com.taltavik.newgameproject.enemies.human;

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
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldGone;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldStand;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyShieldGunStandSmallGuy extends Enemy {

    /**
     * Loaded once by loadConfig and shared by every instance; _deallocateStatic releases and nulls
     * it, so the next loadConfig reads the csv again.
     */
    public static ConfigrationAttributes config;

    /**
     * Guards _deallocateClass against re-entry while the superclass teardown runs.
     */
    public boolean deallocating = false;

    /**
     * Constructor for EnemyShieldGunStandSmallGuy.
     * @param entityMapInfo Reference to Entity MapInfo.
     * @param type Cybernetic or basic.
     */
    public EnemyShieldGunStandSmallGuy(EntityMapInfo entityMapInfo, int type) {
        super(16, entityMapInfo);
        this.type = type;

        // Must come before initAttributes and initFromAttributes, which fall back to config for
        // every key the map leaves out.
        loadConfig();

        BitmapCacher.loadSmallGuyLand();

        knockbackVelocity = new Point();

        // Runs before initAnimation because that method copies movementSpeed, hitSpeed,
        // fallSpeedScale and speedScale into velocity, knockbackVelocity and flickerTimer.
        initAttributes(entityMapInfo.attributes);

        isHuman = true;
        initAnimation();
        // Sets jumpAnim2, which applyStateConstants compares against, and the shielded
        // stand, attack and run animations used until the shield breaks.
        loadConstants();
        initFromAttributes(config);
        // Runs last because it enters the first state, after attributes, skeleton, bones and
        // animation ids are all set.
        initStates();
    }

    /**
     * Initialize states map.
     */
    private void initStates() {
        // Here dieState and spawnState hold the keys of the shielded stand (21) and shielded
        // attack (18) states; applyStateConstants later repoints them to 10 and 8.
        dieState = 21;
        spawnState = 18;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(10, new StateStand(this));
        stateMap.put(8, new StateAttack(this));
        stateMap.put(21, new StateShieldStand(this));
        stateMap.put(18, new StateShieldAttack(this));
        stateMap.put(20, new StateShieldGone(this));
        stateMap.put(9, new StateHurt(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // Starts in StateShieldStand, the entry stored under dieState's value 21.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Load values from csv file to config if it isn't already loaded.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyShieldGunStandSmallGuy.csv");
    }

    /**
     * Initialize attributes by reading values from map editor.
     *
     * @param attributes Key-value pairs from the map.
     */
    private void initAttributes(DictionaryKeyValue attributes) {
        // Each value is the map entry when present, else the config default; entries are cast to
        // String and parsed, so a non-numeric entry throws NumberFormatException.
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        float hpShield = attributes.containsKey("hpShield") ? Float.parseFloat((String) attributes.get("hpShield")) : config.hpShield;
        lowHealthMargin = hpShield;
        // Health becomes base plus shield, and lowHealthMargin keeps the shield amount: HP 100
        // with hpShield 50 gives maxHP = currentHP = 150 and lowHealthMargin 50.
        maxHP = currentHP += hpShield;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        // hitSpeed, fallSpeedScale and speedScale receive the die velocity X, die velocity Y and
        // die blink time; initAnimation turns them into knockbackVelocity and flickerTimer.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // The range string must hold two numbers joined by '-', such as "200-400"; range is then a
        // random float between them, so each instance can get a different range.
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        String rangeStringValues[] = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeStringValues[0]), Float.parseFloat(rangeStringValues[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        // These four use Integer.parseInt, so their map values must be whole numbers.
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
    }

    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // Negates the rotator bone's world rotation and normalizes it, giving the starting aim
        // angle that onAttackEvent reads.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * Create and init animation object
     */
    private void initAnimation() {
        // type 1 selects the cyborg skeleton; every other value uses the basic one.
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }

        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box is built from the skeleton, and cacheWeaponBone, initShootBone and
        // initRotator look up bones on it, so the animation must be created first.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();

        initShootBone();
        initRotator();
    }

    // After the shield break animation, switch to the unshielded animations and states.
    private void applyStateConstants(int state) {
        // Only the completion of jumpAnim2, the SHIELD_BREAK animation set by loadConstants,
        // triggers the switch; other completions change nothing. It moves the stand, attack and
        // run slots to unshielded animations and points dieState and spawnState at StateStand (10)
        // and StateAttack (8).
        if (state == jumpAnim2) {
            idleAnim = Constants.SMALL_GUY.STAND;
            fallAnim = Constants.SMALL_GUY.ATTACK;
            spawnAnim = Constants.SMALL_GUY.SECOND_ATTACK;
            landAnim = Constants.SMALL_GUY.THIRD_ATTACK;
            walkAnim2 = Constants.SMALL_GUY.RUN;

            enemy.dieState = 10;
            enemy.spawnState = 8;
        }
    }

    // BONES
    private void initShootBone() {
        // headBone keeps the shoot bone, whose world position is the bullet origin in
        // onAttackEvent.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config.
     */
    public static void _deallocateStatic() {
        // A second call finds config null and only assigns null again.
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        // Clears the reference without releasing it.
        config = null;
    }

    @Override
    public void handleCollision(GameObject otherGameObject) {
        currentState.onCollide(otherGameObject);
    }

    @Override
    public void onAttackEvent() {
        // Direction is (cos, -sin) of the aim angle, so angle 0 gives (1, 0) and angle 90 gives
        // (0, -1). The bullet rotation is the angle minus 180, and it draws one layer above this
        // enemy.
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float _rotation = Utility.normalizeAngle(enemy.currentAngle);
        float normalX = Utility.cosDeg(_rotation);
        float normalY = -Utility.sinDeg(_rotation);
        bulletData.set(x, y, normalX, normalY, getScaleX(), getScaleY(), _rotation - 180, damage, false, drawOrder + 1);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, spriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances, then the bounds are rebuilt from
        // the new pose so collisions match the current frame.
        currentState.update();
        animation.advance();
        collision.updateBounds();

    }

    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        hurtAnim = Constants.SMALL_GUY.HURT;
        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;
        // While shielded, the idle, fall, spawn, land and walk slots hold the shield stand,
        // attack, second attack, third attack and run animations; applyStateConstants replaces
        // exactly these five.
        idleAnim = Constants.SMALL_GUY.SHIELD_STAND;
        fallAnim = Constants.SMALL_GUY.SHIELD_ATTACK;
        spawnAnim = Constants.SMALL_GUY.SHIELD_SECOND_ATTACK;
        landAnim = Constants.SMALL_GUY.SHIELD_THIRD_ATTACK;
        walkAnim2 = Constants.SMALL_GUY.SHIELD_RUN;
        shieldAnim = Constants.SMALL_GUY.SHIELD_GONE;
        jumpAnim2 = Constants.SMALL_GUY.SHIELD_BREAK;
    }

    @Override
    public void onCustomAnimEvent(int eventIndex, float trackTime, String eventStringName) {
        currentState.onAnimationEvent(eventIndex, trackTime, eventStringName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        // The swap runs before the state's completion handler, so that handler already sees the
        // unshielded animation ids and state keys.
        applyStateConstants(trackIndex);
        currentState.onAnimationComplete(trackIndex);

    }

    @Override
    public void _deallocateClass() {
        // Returns at once if a teardown is in progress; the flag is cleared afterwards so a later
        // call runs again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }


    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
