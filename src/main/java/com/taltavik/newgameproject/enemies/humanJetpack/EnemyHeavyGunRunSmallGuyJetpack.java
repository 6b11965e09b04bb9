/*
 * Builds and runs a small jetpack rifleman: CSV defaults are overridden by placement attributes, a
 * Spine skeleton is chosen by type, bones are cached for aiming and firing, and behaviour lives in
 * a map of integer-keyed states. updateEnemy runs the current state, advances the animation and
 * refits the collision box, in that order, while collisions and animation callbacks are passed to
 * the same state. Bullets fired in onAttackEvent are tagged with this enemy as owner.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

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
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunRunSmallGuyJetpack extends Enemy {

    /**
     * Loaded once per class by the first constructor and shared by every instance until
     * _initStatic or _deallocateStatic clears it.
     */
    public static ConfigrationAttributes enemyConfig;
    /**
     * Blocks re-entry while super._deallocateClass is running.
     */
    public boolean isDeallocating = false;

    /**
     * Defaults must be loaded before loadAttributes, and attributes must be loaded before
     * initAnimation, which copies the speeds and the blink time into velocity, knockback and the
     * flicker timer. The rifle bullet pool is set up only after the states.
     */
    public EnemyHeavyGunRunSmallGuyJetpack(EntityMapInfo entityInfo, int type) {
        super(78, entityInfo);
        this.type = type;
        loadConfig();
        knockbackVelocity = new Point();
        loadAttributes(entityInfo.attributes);
        isHuman = true;
        isShielded = true;
        initAnimation();
        loadConstants();
        initFromAttributes(enemyConfig);
        initStates();
        Bullet.initRifleBulletPool();
    }

    public static void loadConfig() {
        if (enemyConfig != null) {
            return;
        }
        enemyConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/smallGuy/EnemyHeavyGunRunSmallGuyJetpack.csv");
    }

    /**
     * An attribute present on the placement wins over the CSV value and is parsed from a String,
     * so a bad number throws. dieVelocityX, dieVelocityY and dieBlinkTime are stored in hitSpeed,
     * fallSpeedScale and speedScale.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : enemyConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : enemyConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : enemyConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : enemyConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : enemyConfig.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : enemyConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : enemyConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : enemyConfig.dieBlinkTime;
        // The range string has the form "min-max", and a random value between the two bounds is
        // drawn for each instance; for example, "200-400" might give 315.
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : enemyConfig.gunBoss_rangeDistance;
        String[] rangeSplit = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : enemyConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : enemyConfig.attackLoop;
    }

    /**
     * The negated bone rotation matches onAttackEvent, which also negates the sine when it builds
     * the bullet direction.
     */
    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 means the cyborg skeleton and anything else means the regular one. The collision box
     * and the bone lookups below need the skeleton created here.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        setJetpackAttachments();
        playSpawnAnimation();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        findShootBone();
        initRotator();
    }

    /**
     * Called only from initAnimation, so the spawn clip is already playing before the first
     * state's enter() runs.
     */
    private void playSpawnAnimation() {
        animation.play(Constants.SMALL_GUY.SPAWN, false, -1);
        velocity.x = movementSpeed;
    }

    /**
     * The ids used for spawnState, recoverState, deathState and dieState must be keys in this map.
     * Patrol (126) becomes the current state and is entered immediately.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue();

        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;

        deathState = 132;
        dieState = 126;

        currentState = (EnemyState) stateMap.get(126);
        currentState.enter();
    }

    private void findShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        if (enemyConfig != null) {
            enemyConfig.release();
        }
        enemyConfig = null;
    }

    public static void _initStatic() {
        enemyConfig = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    /**
     * The direction is (cos a, -sin a) for the normalized angle a from enemy.currentAngle, so a =
     * 180 gives (-1, 0). The sprite is rotated by a - 180 and drawn one layer above the enemy, and
     * owner links the bullet back to this enemy.
     */
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angleOfRotation = Utility.normalizeAngle(enemy.currentAngle);
        float dx = Utility.cosDeg(angleOfRotation);
        float dy = -Utility.sinDeg(angleOfRotation);
        bulletData.set(x, y, dx, dy, getScaleX(), getScaleY(), angleOfRotation - 180, damage, false, drawOrder + 1);
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    /**
     * The animation advances after the state so that collision bounds come from this frame's pose.
     */
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Small-size clips throughout: SMALL_GUY for ground actions and the SMALL HUMAN_ON_PARACHUTE
     * set for flight. The stand clip is reused for walk and idle, and the attack clips are reused
     * for fall, spawn and land.
     */
    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT;
        landAnim3 = Constants.SMALL_GUY.LAND;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_1;
        shootAnimB = Constants.SMALL_GUY.SHOOT_2;
        shootAnimC = Constants.SMALL_GUY.SHOOT_3;

        standAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.SMALL_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.SMALL_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.SMALL_ATTACK_3;
        walkAnim2 = standAnim;

        idleAnim = standAnim;
        fallAnim = attackAnim1;
        spawnAnim = attackAnim2;
        landAnim = attackAnim3;
    }


    @Override
    public void onCustomAnimEvent(int animType, float trackTime, String actionTime) {
        currentState.onAnimationEvent(animType, trackTime, actionTime);
    }

    @Override
    public void onAnimStateComplete(int animTypeCompleted) {
        currentState.onAnimationComplete(animTypeCompleted);
    }

    /**
     * The flag is cleared after the superclass call so that a later, separate deallocation is not
     * skipped.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Only the superclass reset runs, so constructor-time values such as range keep the value they
     * were drawn with.
     */
    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
