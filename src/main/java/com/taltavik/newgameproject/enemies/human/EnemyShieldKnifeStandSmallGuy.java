/*
 * Runs a small-guy land enemy that starts behind a shield and attacks with a knife, driven by a
 * state machine keyed by integer ids. The constructor loads the shared CSV config once, reads
 * per-entity attributes that fall back to that config, builds the skeleton animation and collision
 * box, and then registers the states and enters the shield-stand state. Each frame the current
 * state updates, then the animation advances, then the collision bounds are refreshed. Collision,
 * animation-event and animation-complete callbacks all go to the current state, and a finished
 * jump animation first swaps in the post-jump animations and state ids.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateKnifeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldGone;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldKnifeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldStand;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyShieldKnifeStandSmallGuy extends Enemy {
    /**
     * Shared by every instance and loaded lazily by loadConfig; readConfig reads it for any
     * attribute the map entity does not set, so it must be loaded first.
     */
    public static ConfigrationAttributes config = null;

    public EnemyShieldKnifeStandSmallGuy(EntityMapInfo entityInfo, int type) {
        super(18, entityInfo);
        this.type = type;

        // Must come before readConfig, which falls back to config fields.
        loadConfig();

        BitmapCacher.loadSmallGuyLand();

        // Created before setUpAnimation, which writes the die velocities into it.
        knockbackVelocity = new Point();

        // Must come before setUpAnimation, which copies movementSpeed, hitSpeed, fallSpeedScale
        // and speedScale into the velocity, knockback and flicker timer.
        readConfig(entityInfo.attributes);

        isHuman = true;

        setUpAnimation();
        setUpAnimationConstants();
        initFromAttributes(config);
        initStates();
    }

    private void initStates() {
        // dieState is used below as the entry state, so the enemy starts in StateShieldStand (key
        // 21); spawnState 1900 is the shield knife attack.
        dieState = 21;
        spawnState = 1900;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();

        stateMap.put(10, new StateStand(this));

        stateMap.put(17, new StateKnifeAttack(this));
        stateMap.put(21, new StateShieldStand(this));
        stateMap.put(1900, new StateShieldKnifeAttack(this));
        stateMap.put(20, new StateShieldGone(this));

        stateMap.put(9, new StateHurt(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // The cast assumes every map value is an EnemyState.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();

    }

    public static void loadConfig() {
        // Later constructions reuse the already-loaded config; after _deallocateStatic or
        // _initStatic sets it to null, the next call loads it again.
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyShieldKnifeStandSmallGuy.csv");
    }

    private void readConfig(DictionaryKeyValue entityInfo) {
        maxHP = entityInfo.containsKey("HP") ? Float.parseFloat((String) entityInfo.get("HP")) : config.hp;

        // The chained assignment stores the shield HP in lowHealthMargin and adds it to the base
        // HP. For example, HP "10" and hpShield "5" give lowHealthMargin 5, maxHP 15 and currentHP
        // 15.
        maxHP += lowHealthMargin = entityInfo.containsKey("hpShield") ? Float.parseFloat((String) entityInfo.get("hpShield")) : config.hpShield;
        currentHP = maxHP;

        damage = entityInfo.containsKey("damage") ? Float.parseFloat((String) entityInfo.get("damage")) : config.damage;
        movementSpeed = entityInfo.containsKey("speed") ? Float.parseFloat((String) entityInfo.get("speed")) : config.speed;
        gravity = entityInfo.containsKey("gravity") ? Float.parseFloat((String) entityInfo.get("gravity")) : config.gravity;
        maxVelocityY = entityInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) entityInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = entityInfo.containsKey("dieVelocityX") ? Float.parseFloat((String) entityInfo.get("dieVelocityX")) : config.dieVelocityX;
        // The die velocities are stored in hitSpeed and fallSpeedScale, and setUpAnimation copies
        // them into knockbackVelocity.
        fallSpeedScale = entityInfo.containsKey("dieVelocityY") ? Float.parseFloat((String) entityInfo.get("dieVelocityY")) : config.dieVelocityY;

        // The die blink time is kept in speedScale and becomes the flicker timer's duration in
        // setUpAnimation.
        speedScale = entityInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String) entityInfo.get("dieBlinkTime")) : config.dieBlinkTime;

        String rangeString = entityInfo.containsKey("rangeDistance") ? (String) entityInfo.get("rangeDistance") : config.gunBoss_rangeDistance;
        // The value is a "min-max" pair split on "-". For example, "200-400" gives min 200 and max
        // 400.
        String[] intervel = Utility.splitString(rangeString, "-");
        float min = Float.parseFloat(intervel[0]);
        float max = Float.parseFloat(intervel[1]);

        // Picked once per instance, so enemies built from the same config can have different
        // ranges.
        range = PlatformService.randomFloatRange(min, max);

        standloop = entityInfo.containsKey("standLoop") ? Integer.parseInt((String) entityInfo.get("standLoop")) : config.standLoop;
        attackloop = entityInfo.containsKey("attackLoop") ? Integer.parseInt((String) entityInfo.get("attackLoop")) : config.attackLoop;

        jumpSpeedY = entityInfo.containsKey("jumpHeight") ? Integer.parseInt((String) entityInfo.get("jumpHeight")) : config.jumpHeight;
        jumpSpeedX = entityInfo.containsKey("jumpSpeed") ? Integer.parseInt((String) entityInfo.get("jumpSpeed")) : config.jumpSpeed;

    }

    private void setUpAnimation() {
        // Type 1 uses the cyborg skeleton; every other type uses the regular small guy.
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

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // Stores the index of the "boundingbox2" box within the Spine bounding-box list.
        collisionFrames = collision.spineAabb.getIndex("boundingbox2");

        cacheWeaponBone();
        setUpShootBone();
    }

    /**
     * When the jump animation completes, switches to the post-jump animations
     * and resets the enemy's start and attack states.
     */
    private void applyJumpOverrides(int animState) {
        if (animState != jumpAnim2)
            return;

        walkAnim2 = Constants.SMALL_GUY.WALK_AFTER_JUMP;
        fallAnim = Constants.SMALL_GUY.FALL_AFTER_JUMP;
        idleAnim = Constants.SMALL_GUY.IDLE_AFTER_JUMP;


        // Keys 10 and 17 are StateStand and StateKnifeAttack in the map built by initStates.
        enemy.dieState = 10;
        enemy.spawnState = 17;
    }

    private void setUpShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        // Releases the shared config; the null that follows makes the next loadConfig read the CSV
        // again.
        if (config != null)
            config.release();
        config = null;
    }

    public static void _initStatic() {
        // Clears the reference without releasing it.
        config = null;
    }

    @Override
    public void handleCollision(GameObject collider) {
        currentState.onCollide(collider);
    }

    @Override
    public void onAttackEvent() {
        // Damage applies only when the player is both within shoot range and touching this enemy's
        // collision.
        if (isPlayerInShootRange() && isCollidingWithPlayer()) {
            ViewGameplay.player.takeDamage(this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polyBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();

        // Runs after advance so the bounds follow the pose just produced.
        collision.updateBounds();
    }

    public void setUpAnimationConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DIE_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        walkAnim2 = Constants.SMALL_GUY.WALK_2;
        fallAnim = Constants.SMALL_GUY.FALL;
        idleAnim = Constants.SMALL_GUY.IDLE;

        deathAnim = Constants.SMALL_GUY.DIE;

        jumpAnim2 = Constants.SMALL_GUY.JUMP_2;
    }

    @Override
    public void onCustomAnimEvent(int index, float time, String value) {
        currentState.onAnimationEvent(index, time, value);
    }

    @Override
    public void onAnimStateComplete(int animState) {
        // Runs before the state is notified, so the state already sees the post-jump animations
        // and state ids.
        applyJumpOverrides(animState);
        currentState.onAnimationComplete(animState);
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry while super._deallocateClass is still running; it is cleared
        // afterwards so a later deallocation goes through.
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
}
