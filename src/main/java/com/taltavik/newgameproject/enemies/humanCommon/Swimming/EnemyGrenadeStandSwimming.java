/*
 * Builds a swimming human enemy that stays in place and throws grenades at the player. Its numbers
 * come from per-instance map attributes, which fall back to a CSV configuration held in the static
 * config field and shared by every instance. The constructor loads that config, reads the
 * attributes, builds the skeleton animation and collision box, registers the states in stateMap by
 * integer key and enters the first one. Each frame the current state acts first. Collisions,
 * animation events and animation completions are all handed to that state, and onAttackEvent
 * spawns a grenade from the shoot bone.
 */
package com.taltavik.newgameproject.enemies.humanCommon.Swimming;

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
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimGrenadeAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyGrenadeStandSwimming extends Enemy {

    /**
     * Skeleton bone named "shoot"; its world position is where grenades spawn. It is null until
     * initShootBone runs and is cleared on deallocation.
     */
    public Bone shootBone;
    /**
     * Re-entry guard for _deallocateClass, set only while that method is running.
     */
    public boolean deallocating=false;

    /**
     * The order of the steps matters: config must exist before loadAttributes falls back on it,
     * and loadAttributes sets the die values that initAnimation copies into the knockback and
     * flicker fields.
     */
    public EnemyGrenadeStandSwimming(EntityMapInfo entityMapInfo, int enemyType) {
        super(321,entityMapInfo);
        this.type = enemyType;
        loadConfig();

        // Created here because initAnimation writes into it.
        knockbackVelocity = new Point();
        loadAttributes(entityMapInfo.attributes);
        isHuman = true;
        sizeType = 3;
        isShielded = true;

        initAnimation();

        loadConstants();
        initFromAttributes(config);

        initStates();
        // Key 4 is the swim idle state, so the enemy starts idle; the lookup needs initStates to
        // have run.
        dieState = 4;
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
        // Needs the skeleton that initAnimation built.
        initShootBone();

        Bullet.initGrenadeBulletPool();
    }

    /**
     * Besides filling the map, sets which keys the base class uses for recovery, death and spawn;
     * 555 is the grenade attack state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(4, new StateSwimIdle(this));
        stateMap.put(555, new StateSwimGrenadeAttack(this));
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));

        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        recoverState = 3;
        deathState = 6;
        spawnState = 555;
    }

    /**
     * Type 1 uses the cyborg swim skeleton; any other type value uses the plain small-guy swim
     * skeleton.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborgSwim);
        } else {
            BitmapCacher.loadSmallGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuySwim);
        }

        // hitSpeed, fallSpeedScale and speedScale hold the dieVelocityX, dieVelocityY and
        // dieBlinkTime values read in loadAttributes.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box follows the skeleton, so it is rebuilt from the pose in updateEnemy.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
    }

    private void initShootBone() {
        shootBone = this.animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and nulls it, so the next constructor call reloads it through
     * loadConfig.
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

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        // World coordinates, valid for the pose the skeleton had when the attack event fired.
        float shootX = shootBone.getWorldX();
        float shootY = shootBone.getWorldY();

        // set bullet properties
        bulletData.set(shootX,shootY,0,0, getScaleX(), getScaleY(),0, damage, false, drawOrder + 1);
        // The grenade's gravity, speed and angle mode were put into bulletData by loadAttributes;
        // here only position, scale, damage, draw order (one above the enemy), owner and target
        // are written.
        bulletData.owner = this;

        // grenade is aimed at the player's position
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        GrenadeBullet.spawn(bulletData);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this,polygonSpriteBatch,cameraPoint);
    }

    @Override
    public void updateEnemy() {
        // The state acts first, then the animation advances, then the bounds are refitted to the
        // new pose so collision checks match what is drawn.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * fallAnim and idleAnim are each assigned twice here; the later, swimming values are the ones
     * kept.
     */
    public void loadConstants(){
        idleAnim = Constants.SMALL_GUY.IDLE;
        walkAnim = Constants.SMALL_GUY.WALK;

        hurtAnim = Constants.SMALL_GUY.HURT;
        jumpAnim = Constants.SMALL_GUY.JUMP;
        fallAnim = Constants.SMALL_GUY.FALL;

        shootAnimA = Constants.SMALL_GUY.SHOOT_1;
        shootAnimB = Constants.SMALL_GUY.SHOOT_2;
        shootAnimC = Constants.SMALL_GUY.SHOOT_3;

        walkAnim2 = Constants.HUMAN_SWIMING.SMALL_GUY_SWIM;
        stunAnim = Constants.HUMAN_SWIMING.SMALL_GUY_SWIM_HURT;

        fallAnim = Constants.HUMAN_SWIMING.SMALL_GUY_SWIM_ATTACK_1;
        spawnAnim = Constants.HUMAN_SWIMING.SMALL_GUY_SWIM_ATTACK_2;
        landAnim = Constants.HUMAN_SWIMING.SMALL_GUY_SWIM_ATTACK_3;

        idleAnim = Constants.HUMAN_SWIMING.SWIM_IDLE;
    }

    static public ConfigrationAttributes config;

    /**
     * Loads the CSV once; later instances reuse it until _deallocateStatic clears it.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyGrenadeStandSwimming.csv");
    }

    private void loadAttributes(DictionaryKeyValue attributes) {
        // Each map value is a String parsed with Float or Integer parse methods, so a present but
        // non-numeric value throws NumberFormatException; a missing key uses the config value.
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;

        // Expects "min-max", for example "200-400". This splits into 200 and 400, and range
        // becomes a random float between them, so each instance can have a different range.
        String rangeDistanceString = attributes.containsKey("rangeDistance") ? (String)attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        String[] rangeDistanceStringArray = Utility.splitString(rangeDistanceString,"-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistanceStringArray[0]),Float.parseFloat(rangeDistanceStringArray[1]));

        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;

        bulletData.gravity = attributes.containsKey("grenadeGravity") ? Float.parseFloat((String) attributes.get("grenadeGravity")) : config.grenadeGravity;
        bulletData.speed = attributes.containsKey("grenadeSpeed") ? Float.parseFloat((String) attributes.get("grenadeSpeed")) : config.grenadeSpeed;

        String angleMode = attributes.containsKey("grenadePathType") ? ((String)attributes.get("grenadePathType")) : config.grenadePathType;

        // Only the exact string "low" selects the direct path; any other value gives the arc path.
        if (angleMode.equals("low")) {
            bulletData.angleMode = GrenadeBullet.angleModeDirect;
        } else {
            bulletData.angleMode = GrenadeBullet.angleModeArc;
        }
    }

    @Override
    public void onCustomAnimEvent(int eventType, float eventPosition, String animationName) {
        currentState.onAnimationEvent(eventType, eventPosition, animationName);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call from running the teardown twice; the flag is cleared afterwards so
        // the object can be torn down again after reuse.
        if(deallocating)
            return;
        deallocating = true;
        shootBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Draws the result of isPlayerInShootRange as text at the enemy's position.
        Bitmap.drawStringBetween(polygonSpriteBatch, isPlayerInShootRange()+"", position, cameraPoint);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
