/*
 * Defines a swimming knife enemy that patrols and hurts the player on contact. The constructor
 * loads the class-wide CSV config once, overlays per-instance map attributes, builds the swim
 * skeleton and collision box, starts the walk animation and enters the patrol state (id 1). Each
 * frame the current state updates, then the animation advances and bounds refit. Collisions and
 * animation callbacks go to the current state. onAttackEvent damages the player only when range
 * and contact checks both pass, and updateObjectBounds copies the collision box into the object's
 * edges.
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
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimKnifeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyKnifeManSwimming extends Enemy {

    /**
     * Shared by all instances. loadConfig creates it lazily, and _deallocateStatic or _initStatic
     * set it back to null.
     */
    public static ConfigrationAttributes config = null;

    /**
     * Raised only during the super deallocation call, so a nested call returns early.
     */
    public boolean deallocating = false;

    public EnemyKnifeManSwimming(EntityMapInfo enemyInfo, int type) {
        super(323, enemyInfo);
        // Loaded before loadStats, which uses it as the fallback for missing attributes.
        loadConfig();
        knockbackVelocity = new Point();
        loadStats(enemyInfo.attributes);
        isHuman = true;
        sizeType = 3;
        isShielded = true;
        this.type = type;
        // A type of 1 selects the cyborg swim skeleton. Any other value uses the regular one.
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborgSwim);
        } else {
            BitmapCacher.loadSmallGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuySwim);
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        // The duration is dieBlinkTime, stored in speedScale by loadStats.
        flickerTimer = new Timer(speedScale);
        applyConstants();
        // playStartAnimation plays walkAnim2, so applyConstants must run first to assign it.
        playStartAnimation();
        initFromAttributes(config);
        initStates();
        // Patrol (id 1) is both the start state and dieState.
        dieState = 1;
        currentState = (EnemyState) stateMap.get(1);
        currentState.enter();
        patrolRange = new Enemy.Range(unitScale, 90f, -90f, this);
        // One advance and bounds refit so the collision box matches the starting pose before the
        // first updateEnemy.
        animation.advance();
        collision.updateBounds();
    }

    /**
     * State ids: 1 patrol, 5 knife attack (also spawnState), 3 hurt (recoverState), 6 die
     * (deathState), and 12 to 15 for the fire, shock, knockback and slow deaths.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(1, new StateSwimPatrol(this));
        stateMap.put(5, new StateSwimKnifeAttack(this));
        spawnState = 5;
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
     * Instance method here, but it still fills the static field only when it is null, so one CSV
     * read serves every instance until release.
     */
    private void loadConfig() {
        if (config != null)
            return;
        String file = "Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyKnifeManSwimming.csv";
        config = new ConfigrationAttributes(file);
    }

    /**
     * Each stat prefers the map attribute, parsed from its string, over the config default. A
     * non-numeric string throws. The die velocities and blink time are stored in hitSpeed,
     * fallSpeedScale and speedScale, which the constructor and playStartAnimation read afterwards.
     */
    private void loadStats(DictionaryKeyValue enemyInfo) {
        maxHP = currentHP = enemyInfo.containsKey("HP") ? Float.parseFloat((String) enemyInfo.get("HP")) : config.hp;
        damage = enemyInfo.containsKey("damage") ? Float.parseFloat((String) enemyInfo.get("damage")) : config.damage;
        movementSpeed = enemyInfo.containsKey("speed") ? Float.parseFloat((String) enemyInfo.get("speed")) : config.speed;
        gravity = enemyInfo.containsKey("gravity") ? Float.parseFloat((String) enemyInfo.get("gravity")) : config.gravity;
        maxVelocityY = enemyInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) enemyInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = enemyInfo.containsKey("dieVelocityX") ? Float.parseFloat((String) enemyInfo.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = enemyInfo.containsKey("dieVelocityY") ? Float.parseFloat((String) enemyInfo.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = enemyInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String) enemyInfo.get("dieBlinkTime")) : config.dieBlinkTime;
        // The range string needs two dash-separated numbers because ranges[1] is read. For example
        // "100-200" yields a random range between 100 and 200 for this instance.
        String[] ranges = Utility.splitString((enemyInfo.containsKey("rangeDistance") ? (String) enemyInfo.get("rangeDistance") : config.gunBoss_rangeDistance), "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(ranges[0]), Float.parseFloat(ranges[1]));
        // Parsed as integers, so a value like "1.5" throws.
        standloop = enemyInfo.containsKey("standLoop") ? Integer.parseInt((String) enemyInfo.get("standLoop")) : config.standLoop;
        attackloop = enemyInfo.containsKey("attackLoop") ? Integer.parseInt((String) enemyInfo.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = enemyInfo.containsKey("jumpSpeed") ? Integer.parseInt((String) enemyInfo.get("jumpSpeed")) : config.jumpSpeed;
    }

    /**
     * Starts the knife walk animation and copies the die velocities into knockbackVelocity, which
     * must already be allocated.
     */
    private void playStartAnimation() {
        animation.play(walkAnim2, false, -1);
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
    }

    /**
     * Releases and clears the shared config, so the next constructor reloads it.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;
    }

    /**
     * Only drops the reference without calling release.
     */
    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject go) {
        currentState.onCollide(go);
    }

    /**
     * Damage needs both checks to pass, so a swing with the player out of range or not overlapping
     * does nothing. isPlayerInShootRange is checked first, and when it fails the collision test is
     * skipped.
     */
    @Override
    public void onAttackEvent() {
        if (isPlayerInShootRange() && isCollidingWithPlayer()) {
            ViewGameplay.player.takeDamage(this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraCoordinates) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraCoordinates);
    }

    @Override
    public void updateEnemy() {
        // State first, then the animation, then the bounds refit to the advanced pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Walk, idle and fall come from the swimming knife set, and stand and attack ids from the
     * parachute heavy-gun set. stunAnim is written twice, and the swimming value, written last, is
     * the one kept.
     */
    public void applyConstants() {
        this.stunAnim = Constants.SMALL_GUY.stun;
        this.deathAnim2 = Constants.SMALL_GUY.death2;
        this.knockbackAnim = Constants.SMALL_GUY.knockback;
        this.hitAnimA = Constants.SMALL_GUY.hitA;
        this.landAnim3 = Constants.SMALL_GUY.land3;
        this.shootAnimA = Constants.SMALL_GUY.shootA;
        this.shootAnimB = Constants.SMALL_GUY.shootB;
        this.shootAnimC = Constants.SMALL_GUY.shootC;
        this.standAnim = Constants.HUMAN_ON_PARACHUTE.heavyGunStand;
        this.attackAnim1 = Constants.HUMAN_ON_PARACHUTE.heavyGunAttack1;
        this.attackAnim2 = Constants.HUMAN_ON_PARACHUTE.heavyGunAttack2;
        this.attackAnim3 = Constants.HUMAN_ON_PARACHUTE.heavyGunAttack3;
        this.walkAnim2 = Constants.HUMAN_SWIMING.knifeWalk;
        this.idleAnim = Constants.HUMAN_SWIMING.knifeIdle;
        this.fallAnim = Constants.HUMAN_SWIMING.knifeFall;
        this.stunAnim = Constants.HUMAN_SWIMING.stun;
    }

    @Override
    public void onCustomAnimEvent(int animType, float trackTime, String eventName) {
        currentState.onAnimationEvent(animType, trackTime, eventName);
    }

    @Override
    public void onAnimStateComplete(int animType) {
        currentState.onAnimationComplete(animType);
    }

    // Guards against re-entrant deallocation.
    @Override
    public void _deallocateClass() {
        // The flag is cleared after the super call, so a later, non-nested call runs in full.
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    /**
     * Copies the collision box extremes into the object's edges. Top takes the minimum Y and
     * bottom the maximum Y.
     */
    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}
