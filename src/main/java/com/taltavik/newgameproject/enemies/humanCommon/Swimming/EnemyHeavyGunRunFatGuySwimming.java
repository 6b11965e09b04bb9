/*
 * Creates and drives a swimming heavy-gun enemy whose behaviour lives in a map of numbered state
 * objects. The constructor loads a class-wide CSV config once and lets per-entity map attributes
 * override its values. It then builds the skeleton animation, collision box, animation names and
 * states in that order, because each step reads fields that an earlier step set. Each frame the
 * current state updates, then the animation advances and the collision bounds follow the new pose.
 * Collisions, animation events and completions are all passed to the current state, and attack
 * events spawn rifle bullets from the skeleton's "shoot" bone.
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
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunRunFatGuySwimming extends Enemy {
    /**
     * Shared by every instance of this class. It stays null until the first constructor or
     * loadConfig call reads the CSV, and the static deallocate and init hooks set it back to null.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * A type of 1 selects the cyborg skeleton, and any other value selects the plain one. The call
     * order matters: applyConfigOverrides reads configAttributes, so it must follow loadConfig.
     * initAnimation reads hitSpeed, fallSpeedScale and speedScale and writes into
     * knockbackVelocity, so both of those must already be set.
     */
    public EnemyHeavyGunRunFatGuySwimming(EntityMapInfo e, int type) {
        super(324, e);
        this.type = type;
        loadConfig();
        this.knockbackVelocity = new Point();

        // The map entity's attribute strings replace CSV defaults key by key.
        applyConfigOverrides(e.attributes);

        initAnimation();
        loadConstants();

        initFromAttributes(configAttributes);


        //Init States
        initStates();
        isHuman = true;
        isShielded = true;

        dieState = 1;
        // The enemy starts in state 1, the swim patrol. stateMap is filled by initStates just
        // above, so this lookup must come after it.
        currentState = (EnemyState) stateMap.get(1);
        currentState.enter();
        // Sets up the rifle bullet pool before any attack event can reach RifleBullet.spawn.
        Bullet.initRifleBulletPool();

    }

    /**
     * The keys are the state ids: 1 patrol, 2 attack, 3 hurt and 6 die, with 12 to 15 for the
     * fire, shock, knockback and slow deaths. spawnState, recoverState and deathState point at 2,
     * 3 and 6.
     */
    private void initStates() {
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

    public boolean isDeallocating = false;

    /**
     * Parses the CSV only when nothing is cached, so all instances share one parse until
     * _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/fatGuy/EnemyHeavyGunRunFatGuySwimming.csv");
    }

    /**
     * Each value comes from the entity's override string when its key is present, otherwise from
     * the CSV config. Overrides go through Float.parseFloat or Integer.parseInt, so non-numeric
     * text throws NumberFormatException. A decimal given for standLoop, attackLoop or jumpSpeed
     * also throws.
     */
    private void applyConfigOverrides(DictionaryKeyValue overrides) {
        maxHP = overrides.containsKey("HP") ? Float.parseFloat((String) overrides.get("HP")) : configAttributes.hp;
        currentHP = maxHP;
        damage = overrides.containsKey("damage") ? Float.parseFloat((String) overrides.get("damage")) : configAttributes.damage;
        movementSpeed = overrides.containsKey("speed") ? Float.parseFloat((String) overrides.get("speed")) : configAttributes.speed;
        gravity = overrides.containsKey("gravity") ? Float.parseFloat((String) overrides.get("gravity")) : configAttributes.gravity;
        maxVelocityY = overrides.containsKey("maxDownwardVelocity") ? Float.parseFloat((String)overrides.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // The die velocities and blink time are stored in hitSpeed, fallSpeedScale and speedScale.
        // initAnimation then turns them into knockbackVelocity and the flicker timer length.
        hitSpeed = overrides.containsKey("dieVelocityX") ? Float.parseFloat((String)overrides.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = overrides.containsKey("dieVelocityY") ? Float.parseFloat((String)overrides.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = overrides.containsKey("dieBlinkTime") ? Float.parseFloat((String)overrides.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // The range is written as two numbers joined by "-". For example, "300-500" splits into
        // 300 and 500, and randomFloatRange gives each enemy its own value from those bounds.
        String rangeString = overrides.containsKey("rangeDistance") ? (String)overrides.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] rangeValues = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeValues[0]), Float.parseFloat(rangeValues[1]));
        standloop = overrides.containsKey("standLoop") ? Integer.parseInt((String)overrides.get("standLoop")) : configAttributes.standLoop;
        attackloop = overrides.containsKey("attackLoop") ? Integer.parseInt((String)overrides.get("attackLoop")) : configAttributes.attackLoop;
        jumpSpeedX = overrides.containsKey("jumpSpeed") ? Integer.parseInt((String)overrides.get("jumpSpeed")) : configAttributes.jumpSpeed;
    }


    /**
     * Releases the shared config and nulls it, so the next loadConfig reads the CSV again.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    /**
     * Only drops the reference; it does not call release.
     */
    public static void _initStatic() {
        configAttributes = null;
    }


    /**
     * Must run after applyConfigOverrides, because knockbackVelocity and the flicker timer take
     * fields it set. The collision box is built from the skeleton, and the shoot bone found here
     * is where bullets start.
     */
    private void initAnimation() {

        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborgSwim);
        } else {
            BitmapCacher.loadFatGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuySwim);
        }
        this.knockbackVelocity.x = hitSpeed;
        this.knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * The state runs first and the animation advances next. The bounds are recomputed last, so
     * collisions use this frame's pose.
     */
    @Override
    public void updateEnemy() {


        currentState.update();


        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    /**
     * The bullet starts at the shoot bone's world position. Its direction comes from rotation in
     * degrees, with x flipped by movingDirection, while the sprite angle is mirrored separately.
     * For example, rotation 30 facing 1 gives vX≈0.87, vY=-0.5 and angle -150. Facing -1 gives
     * vX≈-0.87, vY=-0.5 and angle -30.
     */
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();

        // bullet sprite angle depends on the facing direction
        float angle = rotation;
        if (movingDirection == -1) {
            angle = -rotation;
        } else angle = rotation - 180;
        float vX = Utility.cosDeg(rotation);
        float vY = -Utility.sinDeg(rotation);

        bulletData.set(x, y, vX * movingDirection, vY, getScaleX(), getScaleY(), angle, damage, false, drawOrder + 1);
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPos) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraDrawPos);
    }

    /**
     * Takes animation names from the fat-guy, parachute and swimming groups in Constants.
     */
    public void loadConstants() {
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT;
        landAnim3 = Constants.FAT_GUY.LAND;
        shootAnimA = Constants.FAT_GUY.SHOOT_1;
        shootAnimB = Constants.FAT_GUY.SHOOT_2;
        shootAnimC = Constants.FAT_GUY.SHOOT_3;


        standAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_3;

        walkAnim2 = Constants.HUMAN_SWIMING.FAT_GUY_WALK;
        idleAnim = Constants.HUMAN_SWIMING.FAT_GUY_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.FAT_GUY_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.FAT_GUY_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.FAT_GUY_LAND;

        // This second assignment replaces the fat-guy stun set at the top, so the swimming stun is
        // the value that remains.
        stunAnim = Constants.HUMAN_SWIMING.STUN;



    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float timeDifference, String eventName) {
        currentState.onAnimationEvent(trackIndex, timeDifference, eventName);

    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }


    /**
     * The flag makes a nested call, made while super._deallocateClass() is still running, return
     * at once instead of running the base cleanup again. The flag is cleared afterwards, so a
     * later deallocation runs in full.
     */
    @Override
    public void _deallocateClass() {


        if (isDeallocating) return;
        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Adds nothing to the base reset.
     */
    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
