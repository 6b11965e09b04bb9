/*
 * Builds and runs a stationary-start swimming big-guy enemy that fires bazooka rounds; it differs
 * from the patrolling variant in starting in StateSwimIdle (key 4) and in seeding velocity.x with
 * its movement speed. The constructor loads a config shared by all instances, resolves stats from
 * placement attributes with config fallbacks, builds the skeleton, collision box and animation
 * names, and then fills the keyed state map. Per-frame updates, collisions and animation callbacks
 * are all forwarded to the current state, and onAttackEvent builds a BazookaBullet from the
 * "shoot" bone.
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
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyBazookaGunStandBigGuySwimming extends Enemy {

    /**
     * One config object for the whole class: it is loaded lazily by loadConfig, read as the
     * default source for stats, and released by _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Set only for the duration of _deallocateClass, so a nested call made during the superclass
     * teardown returns immediately.
     */
    public boolean isDeallocating = false;

    /**
     * Releases and clears the shared config; the next construction reloads it from its csv path.
     */
    public static void _deallocateStatic(){
        if (configAttributes != null){
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Nulls the reference without releasing it.
     */
    public static void _initStatic(){
        configAttributes = null;
    }



    /**
     * type 1 picks the cyborg swimming skeleton, and every other value picks the regular one.
     */
    public EnemyBazookaGunStandBigGuySwimming(EntityMapInfo entityMapInfo, int type){
        super(333, entityMapInfo);
        this.type = type;

        // The bazooka pool is initialised before any attack can spawn into it.
        Bullet.initBazookaBulletPool();

        // Runs before applyConfigValues because the fallback branches dereference
        // configAttributes.
        loadConfig();

        // Created before initAnimation, which fills its x and y.
        knockbackVelocity = new Point();
        // Must precede initAnimation, which reads movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale from what this sets.
        applyConfigValues(entityMapInfo.attributes);
        isHuman = true;
        isShielded = true;
        initAnimation();
        loadSpriteConstants();
        initFromAttributes(configAttributes);
        initStates();

        dieState = 4;
        // Key 4 is StateSwimIdle; entering happens only after every state exists.
        currentState = (EnemyState) stateMap.get(4);
        currentState.enter();
    }

    /**
     * Keys: 4 idle, 2 attack, 3 hurt, 6 swim death, and 12 to 15 the fire, shock, knockback and
     * slow deaths. There is no key 1 here, so any state that switches to key 1 would find nothing;
     * spawnState, recoverState and deathState point at keys stored here.
     */
    private void initStates(){
        stateMap = new DictionaryKeyValue();
        stateMap.put(4, new StateSwimIdle(this));
        stateMap.put(2, new StateSwimAttack(this));
        spawnState = 2;
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14,new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));


        recoverState = 3;
        deathState = 6;
    }

    /**
     * Loads once; a non-null config short-circuits, so all instances share it until
     * _deallocateStatic.
     */
    public static void loadConfig(){
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/bigGuy/EnemyBazookaGunStandBigGuySwimming.csv");
    }

    /**
     * For each stat, a placement attribute wins when its key exists, parsed from a String, and
     * otherwise the config default is used. Malformed numbers throw NumberFormatException out of
     * the constructor.
     */
    private void applyConfigValues(DictionaryKeyValue attributes){

        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP"))
                : configAttributes.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage"))
                : configAttributes.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed"))
                : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity"))
                : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity"))
                : configAttributes.maxDownwardVelocity;
        // hitSpeed, fallSpeedScale and speedScale hold the die velocity X and Y and the blink
        // time, feeding knockbackVelocity and flickerTimer in initAnimation.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX"))
                : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY"))
                : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime"))
                : configAttributes.dieBlinkTime;
        // The "min-max" text picks a random range once per instance. For example, "150-300" yields
        // this.range somewhere from 150 to 300.
        String range_temp = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance")
                : configAttributes.gunBoss_rangeDistance;
        String[] range = Utility.splitString(range_temp, "-");
        this.range = PlatformService.randomFloatRange(Float.parseFloat(range[0]), Float.parseFloat(range[1]));
        // Integer.parseInt is used here, so these two overrides must be whole numbers.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop"))
                : configAttributes.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop"))
                : configAttributes.attackLoop;

    }

    private void initAnimation() {

        // The skeleton data is loaded into BitmapCacher before it is handed to SkeletonAnimation.
        if(type == 1){
            BitmapCacher.loadBigGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborgSwim);
        }else {
            BitmapCacher.loadBigGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuySwim);
        }

        // Starts horizontal velocity at the resolved movement speed; this is the only step that
        // differs from the patrolling variant's setup.
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The box tracks the skeleton and is placed on "enemyLayer".
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();

        initShootBone();
    }

    private void initShootBone(){
        // findBone returns null for an unknown name, so the skeleton must define "shoot" for
        // onAttackEvent to work.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject collidingEntity) {
        // The response to a collision is decided by the active state.
        currentState.onCollide(collidingEntity);
    }

    @Override
    public void onAttackEvent() {
        float vX = headBone.getWorldX();
        float vY = headBone.getWorldY();
        float angle = rotation;
        float zOrder = 1;
        float rotation_temp = 0;
        // Mirrors the sprite angle by facing: rotation 20 gives -20 when facing -1, and -160
        // otherwise.
        if(movingDirection == -1){
            rotation_temp = -rotation;
        }else {
            rotation_temp = rotation - 180;
        }

        //bullet velocity.
        float vel_x = movingDirection * Utility.cosDeg(angle);
        // cos and sin of the rotation give a unit vector whose x follows facing. For example,
        // rotation 45 with movingDirection -1 gives about (-0.707, -0.707).
        float vel_y = -Utility.sinDeg(angle);

        // The bullet draws one step above the enemy, and owner is set before spawn so the bullet
        // knows its source.
        bulletData.set(vX, vY, vel_x, vel_y,getScaleX(), getScaleY(), rotation_temp, damage, false, drawOrder + zOrder);
        bulletData.owner = this;
        BazookaBullet.spawn(bulletData);

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);

    }

    @Override
    public void updateEnemy() {
        // The state runs, the animation advances, and then the bounds update, so collisions use
        // the current pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    /**
     * Assigns the animation chosen for each action, drawing on the big-guy, parachute-bazooka and
     * swimming-bazooka tables.
     */
    public void loadSpriteConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT;
        landAnim3 = Constants.BIG_GUY.LAND;

        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_3;


        walkAnim2 = Constants.HUMAN_SWIMING.BAZOOKA_WALK;
        idleAnim = Constants.HUMAN_SWIMING.BAZOOKA_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.BAZOOKA_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.BAZOOKA_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.BAZOOKA_LAND;
        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String event) {
        // Spine events and track completions go to the active state, which reacts to them.
        currentState.onAnimationEvent(trackIndex, time, event);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }
}
