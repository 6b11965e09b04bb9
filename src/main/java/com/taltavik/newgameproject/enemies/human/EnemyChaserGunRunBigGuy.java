/*
 * Builds and runs a big-guy land enemy that chases and shoots. The constructor loads a shared CSV
 * config and reads per-placement stats that override it. It then sets up a Spine skeleton with
 * collision, aim and shoot bones, registers state objects and enters the one stored under key 7
 * (StatePatrol). Each frame updateEnemy steps the current state, then the animation, then the
 * collision box, while animation events and completions are forwarded to the current state.
 * onAttackEvent spawns a ChaserBullet from the shoot bone along currentAngle. The static config is
 * shared by every instance until _deallocateStatic releases it.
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
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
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

public class EnemyChaserGunRunBigGuy extends Enemy {
    /**
     * Loaded once by loadConfig and shared by all instances; it supplies each stat that the
     * placement's attributes leave out.
     */
    public static ConfigrationAttributes config;

    public EnemyChaserGunRunBigGuy(EntityMapInfo eMapInfo, int type) {
        super(31, eMapInfo);
        this.type = type;
        // Must run before readStats, whose fallbacks read config fields.
        loadConfig();
        knockbackVelocity = new Point();
        DictionaryKeyValue attributes = eMapInfo.attributes;
        // Runs before initAnimation, which reads movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale set here.
        readStats(attributes);
        // Readies the ChaserBullet pool before any onAttackEvent spawns from it; it is called on
        // every construction.
        Bullet.initChaserBulletPool();
        initAnimation();
        loadConstants();
        isHuman = true;
        initFromAttributes(config);
        initStates();
        // Enters the state stored under dieState, which initStates sets to 7 and maps to
        // StatePatrol, so initStates has to run first.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();

    }

    /**
     * The fields dieState, spawnState and recoverState hold keys 7, 8 and 9, which map to the
     * patrol, attack and hurt states. Keys 11 to 15 hold the death variants, and deathState points
     * at 11, the normal death.
     */
    private void initStates() {
        dieState = 7;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StatePatrol(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));
    }

    /**
     * Returns early once loaded, so every instance after the first reuses the same parsed CSV.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/bigGuy/EnemyChaserGunRunBigGuy.csv");
    }

    /**
     * Each stat takes the placement attribute string when present and the config value otherwise.
     * For example, an HP attribute of "250" gives maxHP and currentHP of 250, while with no HP key
     * both come from config.hp.
     */
    private void readStats(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String)attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String)attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String)attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String)attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        // The die velocities and blink time are kept in hitSpeed, fallSpeedScale and speedScale,
        // and initAnimation turns them into knockbackVelocity and the flickerTimer duration.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String)attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String)attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String)attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // range is given as "min-max"
        String attack_range = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        // The string must hold exactly two numbers split by one dash. For example, "300-500" draws
        // one random range between 300 and 500, so each enemy built from the same data can get a
        // different range.
        String[] attackRangeArray = Utility.splitString(attack_range, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(attackRangeArray[0]), Float.parseFloat(attackRangeArray[1]));
        // These four are parsed as integers, so a decimal string such as "2.5" throws
        // NumberFormatException.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String)attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String)attributes.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;

    }

    /**
     * Seeds currentAngle from the rotator bone's world rotation, negated and normalized, so
     * onAttackEvent has an aim angle from the initial pose.
     */
    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {
        // A type of 1 selects the cyborg skeleton data and any other value selects the plain one;
        // loading happens before the SkeletonAnimation that reads it.
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }
        // Starts walking at once, which needs movementSpeed from readStats.
        startWalk();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The box is built from the skeleton, so updateEnemy refreshes it after each animation
        // advance.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        collision.setLayerName("enemyLayer");

        // These bone lookups need the skeleton created just above.
        cacheWeaponBone();
        findShootBone();
        initRotator();
    }

    private void startWalk() {
        animation.play(Constants.BIG_GUY.WALK_2, false, -1);
        velocity.x = movementSpeed;
    }

    /**
     * Does nothing, so collisions with other objects don't change this enemy here.
     */
    @Override
    public void handleCollision(GameObject obj) {
    }

    @Override
    public void onAttackEvent() {


        // The bullet starts at the world position of the "shoot" bone kept in headBone.
        float shootDropX = headBone.getWorldX();
        float shootDropY = headBone.getWorldY();
        float aimAngle = Utility.normalizeAngle(enemy.currentAngle);

        // Builds a unit direction with y negated: angle 0 gives (1, 0) and angle 90 gives about
        // (0, -1).
        float dx = Utility.cosDeg(aimAngle);
        float dy = -Utility.sinDeg(aimAngle);

        // Both components are multiplied by movingDirection, so at angle 0 with movingDirection -1
        // the bullet heads (-1, 0). Rotation is passed as aimAngle - 180, for example -90 for 90,
        // and the bullet draws one above this enemy's drawOrder.
        bulletData.set(shootDropX, shootDropY, dx * movingDirection, dy * movingDirection, getScaleX(), getScaleY(), aimAngle - 180, damage, false, drawOrder + 1);
        // The same bulletData object is refilled for every shot, so owner is set each time before
        // spawning.
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);
    }

    private void findShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and nulls it, so the next loadConfig parses the CSV again.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    /**
     * Clears the reference without releasing it.
     */
    public static void _initStatic() {
        config = null;

    }


    @Override
    public void drawEnemy(PolygonSpriteBatch ex, Point point) {
        EnemyUtils.draw(this, ex, point);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the skeleton advances, then the collision box is rebuilt
        // from the new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Fills the animation ids that the shared states read. Stand and attack ids come from the
     * HUMAN_ON_PARACHUTE set, and the rest come from BIG_GUY.
     */
    public void loadConstants() {

        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;


        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;

        walkAnim2 = Constants.BIG_GUY.WALK_2;
        fallAnim = Constants.BIG_GUY.FALL;
        spawnAnim = Constants.BIG_GUY.SPAWN;
        landAnim = Constants.BIG_GUY.LAND;
        idleAnim = Constants.BIG_GUY.IDLE;
    }

    /**
     * Events go to whichever state is current, so a state change redirects them.
     */
    @Override
    public void onCustomAnimEvent(int trackId, float time, String name) {
        currentState.onAnimationEvent(trackId, time, name);
    }

    @Override
    public void onAnimStateComplete(int trackId) {
        currentState.onAnimationComplete(trackId);
    }

    public boolean deallocating = false;

    /**
     * The flag stops a call that re-enters this method during super._deallocateClass from running
     * it twice. It is cleared afterwards so a later call works again.
     */
    @Override
    public void _deallocateClass() {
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
