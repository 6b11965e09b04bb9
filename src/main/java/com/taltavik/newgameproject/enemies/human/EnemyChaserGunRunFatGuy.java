/*
 * Creates and drives a fat-guy land enemy that fires chaser bullets. The constructor loads a
 * shared CSV config, lets placement attributes override its stats and builds the Spine skeleton
 * with collision, aim and shoot bones. It then fills a state map and enters the state under key 7,
 * StatePatrol. updateEnemy steps the current state, advances the animation and refreshes collision
 * bounds in that order, and animation events and completions go to the current state.
 * onAttackEvent spawns a ChaserBullet from the shoot bone along currentAngle, and the static
 * config lives until _deallocateStatic releases it.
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

public class EnemyChaserGunRunFatGuy extends Enemy {
    /**
     * A single parsed CSV shared by all instances, used as the fallback for every stat missing
     * from placement attributes.
     */
    public static ConfigrationAttributes config;

    public EnemyChaserGunRunFatGuy(EntityMapInfo eMapInfo, int type) {
        super(30, eMapInfo);
        this.type = type;
        // Has to precede readStats, whose fallbacks read config.
        loadConfig();
        knockbackVelocity = new Point();
        // Makes the ChaserBullet pool ready before onAttackEvent spawns from it.
        Bullet.initChaserBulletPool();
        DictionaryKeyValue attributes = eMapInfo.attributes;
        // Precedes initAnimation, which builds knockbackVelocity and flickerTimer from hitSpeed,
        // fallSpeedScale and speedScale.
        readStats(attributes);
        isHuman = true;
        initAnimation();
        loadConstants();
        initFromAttributes(config);
        initStates();
        // Enters the state under dieState (key 7, StatePatrol), which requires initStates to have
        // filled stateMap.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();

    }

    /**
     * Keys 7, 8 and 9 (held in dieState, spawnState and recoverState) map to the patrol, attack
     * and hurt states. Keys 11 to 15 are death variants, with deathState pointing at 11.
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
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));
    }

    /**
     * Returns early when already loaded, so all instances share one parse.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/fatGuy/EnemyChaserGunRunFatGuy.csv");
    }

    /**
     * Placement attribute strings win over config values. For example, a damage attribute of "12"
     * sets damage to 12, and without it damage comes from config.damage.
     */
    private void readStats(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String)attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String)attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String)attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String)attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        // The die velocities and blink time are stored in hitSpeed, fallSpeedScale and speedScale
        // for initAnimation.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String)attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String)attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String)attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // range is given as "min-max"
        String attack_range = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
        // Expects "min-max" with exactly two numbers. For example, "200-400" gives this instance
        // one random range between 200 and 400.
        String[] attackRangeArray = Utility.splitString(attack_range, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(attackRangeArray[0]), Float.parseFloat(attackRangeArray[1]));
        // Parsed as integers, so a decimal string throws NumberFormatException.
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String)attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String)attributes.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;
    }


    /**
     * Seeds currentAngle from the rotator bone's negated, normalized world rotation, giving
     * onAttackEvent an angle from the first pose.
     */
    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {
        // A type of 1 picks the cyborg skeleton data and anything else picks the plain one; each
        // is loaded before the SkeletonAnimation uses it.
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        } else {
            BitmapCacher.loadFatGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The bounds come from the skeleton and are refreshed every frame in updateEnemy.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        collision.setLayerName("enemyLayer");

        cacheWeaponBone();
        findShootBone();
        initRotator();
    }

    /**
     * Empty, so collisions don't alter this enemy here.
     */
    @Override
    public void handleCollision(GameObject obj) {
    }

    private void findShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases and nulls the shared config, so the next loadConfig reloads the CSV.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    /**
     * Nulls the reference without releasing it.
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
        // Order matters: the state acts, the pose advances, and then the collision box follows the
        // new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void onAttackEvent() {

        float shootDropX = headBone.getWorldX();
        float shootDropY = headBone.getWorldY();
        // The angle is taken from enemy.currentAngle and normalized before use.
        float aimAngle = Utility.normalizeAngle(enemy.currentAngle);

        // A unit direction with y negated: angle 0 gives (1, 0), and angle 180 gives about (-1,
        // 0). It is not scaled by movingDirection, so the angle alone sets where the bullet goes.
        float dx = Utility.cosDeg(aimAngle);
        float dy = -Utility.sinDeg(aimAngle);

        // Rotation is aimAngle - 180, for example 0 for an angle of 180, and the bullet draws one
        // above this enemy's drawOrder.
        bulletData.set(shootDropX, shootDropY, dx , dy , getScaleX(), getScaleY(), aimAngle - 180, damage,false, drawOrder + 1);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);

    }

    /**
     * Sets the animation ids the shared states read. Stand and attack ids come from the
     * HUMAN_ON_PARACHUTE set, and the rest from FAT_GUY.
     */
    public void loadConstants() {

        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        hurtAnim = Constants.FAT_GUY.HURT;
        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;


        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;

        walkAnim2 = Constants.FAT_GUY.WALK_2;
        fallAnim = Constants.FAT_GUY.FALL;
        spawnAnim = Constants.FAT_GUY.SPAWN;
        landAnim = Constants.FAT_GUY.LAND;
        idleAnim = Constants.FAT_GUY.IDLE;

    }


    /**
     * Forwards events to the current state, so a state switch changes who receives them.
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

    @Override
    public void _deallocateClass() {
        // Stops re-entry while super._deallocateClass runs, and resets afterwards so a later
        // deallocation still proceeds.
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
