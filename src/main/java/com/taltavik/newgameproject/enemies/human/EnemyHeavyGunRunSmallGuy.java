/*
 * Builds and runs a ground enemy that walks in, fires rifle bullets from a skeleton bone and dies
 * through one of several death states. The constructor sets stats from this instance's map
 * attributes, using a CSV config shared by every instance for any missing key. It then builds the
 * skeleton animation, collision box and bone handles, and finally the state map. Each frame,
 * updateEnemy lets the current state act, then flips and advances the skeleton and refits the
 * collision box. Animation events and completions go to the same current state, and attack events
 * spawn a bullet aimed along the stored angle.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StatePatrol;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunRunSmallGuy extends  Enemy{
    /**
     * Loaded by loadConfig at most once while non-null and shared by all instances;
     * _deallocateStatic or _initStatic clears it, so the next constructor parses the CSV again.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Re-entrancy flag for _deallocateClass; it is true only while the base teardown is running.
     */
    public boolean disposing=false;

    public EnemyHeavyGunRunSmallGuy(EntityMapInfo entityMapInfo,int enemyType)
    {
        super(58,entityMapInfo);
        type=enemyType;
        // Must come before loadAttributes, because every fallback there reads configAttributes.
        EnemyHeavyGunRunSmallGuy.loadConfig();

        knockbackVelocity = new Point();
        // Must run before initAnimation, which reads movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale as set here.
        loadAttributes(entityMapInfo.attributes);
        this.isHuman = true;
        initAnimation();
        loadConstants();

        // Runs only once stats, skeleton, bones and animation names are all in place.
        initFromAttributes(configAttributes);

        initStates();
        // Prepares the rifle bullet pool before any attack event can call RifleBullet.spawn.
        Bullet.initRifleBulletPool();
    }

    /**
     * dieState, spawnState, recoverState and deathState only record ids here; ids 12 to 15 have no
     * named field and are registered by number only.
     */
    private void initStates() {
        dieState = 7;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();

        stateMap.put(7, new StatePatrol(this));
        stateMap.put(8, new StateAttack(this));
        stateMap.put(9, new StateHurt(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // The starting state is looked up by the value in dieState, which is 7, so a new enemy
        // enters StatePatrol.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    public static void loadConfig() {

        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyHeavyGunRunSmallGuy.csv");
    }

    /**
     * Each stat takes the map attribute when its key is present and the config value otherwise; a
     * present value must parse, so for example "HP"="abc" throws NumberFormatException. The three
     * die* keys are stored in hitSpeed, fallSpeedScale and speedScale, which initAnimation turns
     * into the knockback velocity and the flicker timer length.
     */
    private void loadAttributes(DictionaryKeyValue<String,String> globalAttributes)
    {
        maxHP = globalAttributes.containsKey("HP") ? Float.parseFloat(globalAttributes.get("HP")) : configAttributes.hp;
        currentHP = maxHP;

        damage = globalAttributes.containsKey("damage") ? Float.parseFloat(globalAttributes.get("damage")) : configAttributes.damage;
        movementSpeed = globalAttributes.containsKey("speed") ? Float.parseFloat(globalAttributes.get("speed")) : configAttributes.speed;
        gravity = globalAttributes.containsKey("gravity") ? Float.parseFloat(globalAttributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = globalAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(globalAttributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        hitSpeed = globalAttributes.containsKey("dieVelocityX") ? Float.parseFloat(globalAttributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = globalAttributes.containsKey("dieVelocityY") ? Float.parseFloat(globalAttributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = globalAttributes.containsKey("dieBlinkTime") ? Float.parseFloat(globalAttributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // "min-max" range string
        String rangeDistance = globalAttributes.containsKey("rangeDistance") ? globalAttributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        // For example "150-300" splits into "150" and "300", and range becomes a random float
        // between them, drawn once per construction. Because '-' is the separator, neither bound
        // can be written as a negative number.
        String splittedString[] = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(splittedString[0]), Float.parseFloat(splittedString[1]));

        // These four stats use Integer.parseInt, so an override such as "2.5" throws, although the
        // float stats above would accept it.
        standloop = globalAttributes.containsKey("standLoop") ? Integer.parseInt(globalAttributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = globalAttributes.containsKey("attackLoop") ? Integer.parseInt(globalAttributes.get("attackLoop")) : configAttributes.attackLoop;

        jumpSpeedX = globalAttributes.containsKey("jumpSpeed") ? Integer.parseInt(globalAttributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
        jumpSpeedY = globalAttributes.containsKey("jumpHeight") ? Integer.parseInt(globalAttributes.get("jumpHeight")) : configAttributes.jumpHeight;
    }



    private void initRotator() {
        // The bone named "rotator" must exist in the loaded skeleton; the aim angle starts as that
        // bone's world rotation, negated and then normalized.
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation()
    {
        // type 1 selects the cyborg skeleton data; any other value selects the normal one.
        if(type == 1){
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        }else{
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }
        // Starts the walk and sets velocity.x to movementSpeed, so loadAttributes must already
        // have run.
        playEntryAnimation();

        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        // speedScale holds the dieBlinkTime value, so it sets the flicker timer's length.
        flickerTimer = new Timer(speedScale);
        // The box is built from the live skeleton; updateEnemy refits it every frame.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        cacheWeaponBone();

        initShootBone();
        initRotator();
    }
    private void playEntryAnimation() {
        animation.play(Constants.SMALL_GUY.WALK_2, false, -1);
        velocity.x = movementSpeed;
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject gameObject) {

    }

    /**
     * The null check makes a second call, or a call before any instance exists, do nothing more
     * than keep the field null.
     */
    public static void _deallocateStatic() {
        if (EnemyHeavyGunRunSmallGuy.configAttributes != null)
            EnemyHeavyGunRunSmallGuy.configAttributes.release();
        EnemyHeavyGunRunSmallGuy.configAttributes = null;
    }

    public static void _initStatic()
    {
        // Only drops the reference, with no release call, unlike _deallocateStatic.
        configAttributes = null;
    }

    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();

        float y = headBone.getWorldY();
        float t_angle;

        // The direction is (cos, -sin) of the angle: at 0 degrees it is (1, 0) and at 90 it is (0,
        // -1). The bullet's rotation is the angle minus 180, for example -90 for 90.
        t_angle = Utility.normalizeAngle(enemy.currentAngle);
        float comp1 = Utility.cosDeg(t_angle);
        float comp2 = -Utility.sinDeg(t_angle);
        this.bulletData.set(x, y, comp1, comp2, this.getScaleX(), this.getScaleY(), t_angle-180, damage, false, drawOrder + 1);
        bulletData.owner =  this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch ex, Point point) {
        EnemyUtils.draw(this,ex,point);
    }

    @Override
    public void updateEnemy()
    {
        // The state acts first, so the flip, pose and bounds reflect any change it makes this
        // frame. Bounds are refit after advance so they match the new pose.
        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }


    /**
     * Stand and attack names come from the HUMAN_ON_PARACHUTE group and the rest from SMALL_GUY.
     * This runs after initAnimation, so the entry walk names WALK_2 directly and not through
     * walkAnim2.
     */
    public void loadConstants() {
        stunAnim=Constants.SMALL_GUY.STUN;
        deathAnim2=Constants.SMALL_GUY.DEATH_2;
        knockbackAnim=Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA=Constants.SMALL_GUY.HIT_A;
        landAnim3=Constants.SMALL_GUY.LAND_3;
        hurtAnim=Constants.SMALL_GUY.HURT;
        shootAnimA=Constants.SMALL_GUY.SHOOT_A;
        shootAnimB= Constants.SMALL_GUY.SHOOT_B;
        shootAnimC=Constants.SMALL_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_3;

        walkAnim2=Constants.SMALL_GUY.WALK_2;
        fallAnim=Constants.SMALL_GUY.FALL;
        spawnAnim=Constants.SMALL_GUY.SPAWN;
        landAnim=Constants.SMALL_GUY.LAND;
        idleAnim=Constants.SMALL_GUY.IDLE;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String eventName)
    {
        // The current state decides what each animation event does; this class adds no handling of
        // its own.
        currentState.onAnimationEvent( trackIndex, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }


    @Override
    public void _deallocateClass()
    {
        // If the base teardown calls back into this method, the nested call returns at once.
        // Clearing the flag afterwards lets a later call run again.
        if (disposing) {
            return;
        }

        disposing = true;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
