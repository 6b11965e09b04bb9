/*
 * Builds a swimming big-guy enemy that patrols in water and fires rifle bullets. Its stats come
 * from map attributes that fall back to a shared CSV config. The constructor loads the config, the
 * big-guy land bitmaps and the rifle bullet pool, reads the attributes, builds the animation and
 * collision, registers states by integer key and enters the patrol state. Each frame the current
 * state runs before the animation advances and the collision bounds are refitted. Animation events
 * and completions go to the current state, and onAttackEvent fires a bullet along the enemy's
 * rotation.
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

public class EnemyHeavyGunRunBigGuySwimming extends Enemy {
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating=false;
    /**
     * Config has to load before loadAttributes uses it as a fallback, and loadAttributes must run
     * before initAnimation copies the die values.
     */
    public EnemyHeavyGunRunBigGuySwimming(EntityMapInfo entityMapInfo, int enemyType) {
        super(325,entityMapInfo);
        this.type = enemyType;
        loadConfig();
        BitmapCacher.loadBigGuyLand();

        // Prepares the rifle bullet pool that onAttackEvent spawns from.
        Bullet.initRifleBulletPool();

        // Created before initAnimation writes the knockback values into it.
        knockbackVelocity = new Point();
        loadAttributes(entityMapInfo.attributes);
        isHuman = true;
        isShielded = true;

        initAnimation();

        loadConstants();
        initFromAttributes(config);

        initStates();
        // Key 1 is the patrol state, so this enemy starts patrolling.
        dieState = 1;
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * spawnState is 2, the swim attack state; recoverState is the hurt state and deathState is the
     * swim death state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(1,new StateSwimPatrol(this));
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

    private void initAnimation() {
        // Type 1 picks the cyborg swim skeleton; every other type uses the plain big-guy swim
        // skeleton.
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborgSwim);
        } else {
            BitmapCacher.loadBigGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuySwim);
        }
        // Values set by loadAttributes from dieVelocityX, dieVelocityY and dieBlinkTime.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        // Set collision layer
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        // Runs after the skeleton exists, since the bone is looked up on it.
        initShootBone();
    }

    private void initShootBone() {
        // The "shoot" bone is kept in the inherited headBone field, which onAttackEvent reads.
        headBone = this.animation.skeleton.skeleton.findBone("shoot");
    }


    /**
     * Releases the shared config and nulls it, so the next instance reloads it.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

    }

    public static void _initStatic() {
        config = null;
    }

    /**
     * Empty, so collisions reported for this enemy cause no reaction here.
     */
    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void onAttackEvent() {
        // The bullet starts at the shoot bone's current world position.
        float shootX = headBone.getWorldX();
        float shootY = headBone.getWorldY();

        // Set rotation of bullet
        float bulletRotation = rotation;
        // Mirrors the sprite rotation to match the facing. With rotation 30 and movingDirection 1
        // it gives -150; with movingDirection -1 it gives -30.
        if (movingDirection == -1) {
            bulletRotation = -bulletRotation;
        } else {
            bulletRotation -= 180;
        }

        // Set element speeds
        float elementSpeedX = Utility.cosDeg(rotation);
        float elementSpeedY = -Utility.sinDeg(rotation);


        // Set bullet properties
        bulletData.set(shootX,shootY,elementSpeedX * movingDirection,elementSpeedY, getScaleX(), getScaleY(),bulletRotation, damage, false, drawOrder + 1);

        bulletData.owner = this;
        // The bullet type is set after set(), right before spawning.
        bulletData.bulletType = 2;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch,cameraPoint);
    }

    @Override
    public void updateEnemy() {
        // The state acts, then the pose advances, then the bounds follow the new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * fallAnim and idleAnim are overwritten further down, so the swimming values are the ones
     * kept; the parachute stand and attack animations are assigned as well.
     */
    public void loadConstants(){
        idleAnim = Constants.BIG_GUY.IDLE;
        walkAnim = Constants.BIG_GUY.WALK;

        hurtAnim = Constants.BIG_GUY.HURT;
        jumpAnim = Constants.BIG_GUY.JUMP;
        fallAnim = Constants.BIG_GUY.FALL;

        shootAnimA = Constants.BIG_GUY.SHOOT_1;
        shootAnimB = Constants.BIG_GUY.SHOOT_2;
        shootAnimC = Constants.BIG_GUY.SHOOT_3;

        // Get animation references.
        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;


        walkAnim2 = Constants.HUMAN_SWIMING.BIG_GUY_SWIM;
        stunAnim = Constants.HUMAN_SWIMING.BIG_GUY_SWIM_HURT;

        fallAnim = Constants.HUMAN_SWIMING.BIG_GUY_SWIM_ATTACK_1;
        spawnAnim = Constants.HUMAN_SWIMING.BIG_GUY_SWIM_ATTACK_2;
        landAnim = Constants.HUMAN_SWIMING.BIG_GUY_SWIM_ATTACK_3;

        idleAnim = Constants.HUMAN_SWIMING.SWIM_IDLE;

    }

    static public ConfigrationAttributes config;

    /**
     * Loads the CSV only on the first call while config is null.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/bigGuy/EnemyHeavyGunRunBigGuySwimming.csv");
    }

    /**
     * Reads each String attribute and parses it, using the config value when the key is missing; a
     * malformed number throws NumberFormatException.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;

        // A "min-max" string such as "300-500" splits into two numbers, and range is drawn at
        // random between them for this instance.
        String rangeDistanceString = attributes.containsKey("rangeDistance") ? (String)attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        String[] rangeDistanceStringArray = Utility.splitString(rangeDistanceString,"-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistanceStringArray[0]),Float.parseFloat(rangeDistanceStringArray[1]));

        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
    }

    @Override
    public void onCustomAnimEvent(int eventType, float eventPosition, String animationName) {
        currentState.onAnimationEvent(eventType,eventPosition,animationName);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }
    @Override
    public void _deallocateClass() {
        // Keeps a nested call from running the teardown twice, then clears the flag so the object
        // can be deallocated again after reuse.
        if(deallocating)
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
