/*
 * Sets up and drives a gun-carrying human land enemy that aims with a skeleton bone and fires
 * chaser bullets. Construction runs in a fixed order. A CSV config is loaded once per class, and
 * per-map attributes override its defaults. Then the skeleton, collision box and bones are built,
 * animation ids are filled in, and a table of state objects is made with the stand state entered.
 * Each frame the current state updates, then the skeleton is flipped and advanced and the bounds
 * are refreshed. Collisions and animation callbacks all go straight to the current state.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyChaserGunStandBigGuy extends Enemy {


    /**
     * Shared by every instance and loaded at most once by loadConfig; it supplies each default
     * that loadAttributes uses when the map entry lacks a key.
     */
    public static ConfigrationAttributes config = null;
    /**
     * True only while _deallocateClass is inside its super call.
     */
    public boolean deallocating = false;

    /**
     * Order matters: type is set before initAnimation reads it, and config and attributes are
     * loaded before initAnimation uses the parsed speeds, blink time and stand loop count.
     * initStates runs last, so every state is built after the skeleton, bones and animation ids
     * exist.
     */
    public EnemyChaserGunStandBigGuy(EntityMapInfo entityMapInfo, int type) {
        super(32, entityMapInfo);
        this.type = type;
        Bullet.initChaserBulletPool();
        loadConfig();
        knockbackVelocity = new Point();
        loadAttributes(entityMapInfo.attributes);
        isHuman = true;
        initAnimation();
        loadConstants();
        initFromAttributes(config);
        initStates();
    }
    /**
     * Fills stateMap with integer keys: 10 is stand, 8 is attack, 9 is hurt, and 11 to 15 are the
     * death variants, with 11 also stored in deathState; dieState holds the stand key.
     */
    private void initStates() {
        dieState = 10;
        spawnState = 8;
        recoverState = 9;

        deathState = 11;
        stateMap = new DictionaryKeyValue();
        stateMap.put(dieState, new StateStand(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));
        // one state per cause of death
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));
        // The enemy begins in the StateStand under key 10, and its enter() runs inside the
        // constructor.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Returns early when config already exists, so the CSV is read once for all instances until
     * _deallocateStatic or _initStatic sets it back to null.
     */
    public static void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/bigGuy/EnemyChaserGunStandBigGuy.csv");
    }


    /**
     * Each field takes the map attribute when its key is present, else the config default; a
     * malformed number string throws NumberFormatException out of the constructor.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = currentHP = attributes.containsKey("HP") ? (Float.parseFloat((String) attributes.get("HP"))) : config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        // The three die values land in hitSpeed, fallSpeedScale and speedScale, which
        // initAnimation copies into knockbackVelocity and the flicker timer.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // "min-max" pair
        String[] ranges = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance, "-");
        // The value is split on the dash and both parts are read, so the bounds carry no sign;
        // "200-400" gives one random float between 200 and 400, drawn once per instance.
        range = PlatformService.randomFloatRange(Float.parseFloat(ranges[0]),Float.parseFloat(ranges[1]));

        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        // Jump values are parsed as integers, so a map value like "12.5" throws
        // NumberFormatException.
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;
    }

    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The bone's world rotation is negated, then normalized, to give the starting
        // currentAngle.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }
        playStandAnimation(false);
        // playStandAnimation zeroed velocity.x just above; this overwrites it, so construction
        // ends with velocity.x equal to movementSpeed.
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The collision box and the bone lookups below all read the skeleton, so they need the
        // animation created first.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initRotator();
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }


    /**
     * The constructor passes false, which plays idle with the standloop count from loadAttributes;
     * true passes false and -1 instead.
     */
    private void playStandAnimation(boolean randomStart) {
        velocity.x = 0;
        if (randomStart) {
            animation.play(Constants.BIG_GUY.IDLE, false,-1);
        } else
            animation.play(Constants.BIG_GUY.IDLE, true, standloop);
    }

    /**
     * Spawns one chaser bullet at the shoot bone's world position, heading along
     * enemy.currentAngle. An angle of 90 gives direction (0, -1) and rotation -90; an angle of 0
     * gives (1, 0) and -180.
     */
    @Override
    public void onAttackEvent() {
        float bulletX = headBone.getWorldX();
        float bulletY = headBone.getWorldY();

        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float x = Utility.cosDeg(angle);
        float y = -Utility.sinDeg(angle);
        bulletData.set(bulletX, bulletY, x, y, getScaleX(), getScaleY(), angle - 180, damage, false, drawOrder + 1);
        bulletData.owner = this;
        ChaserBullet.spawn(bulletData);

    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    /**
     * The flip is set from facingDirection before advance, so the posed skeleton and the bounds
     * taken from it both match this frame's facing.
     */
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point p) {
        EnemyUtils.draw(this, polyBatch, p);
    }

    @Override
    public void onCustomAnimEvent(int index, float time, String name) {
        currentState.onAnimationEvent(index, time, name);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    /**
     * Releases the config if one is loaded and clears it, so the next instance reloads the CSV.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    /**
     * Clears the reference without releasing it, unlike _deallocateStatic.
     */
    public static void _initStatic() {
        config = null;
    }

    /**
     * The flag is cleared after super returns, so a later, separate deallocation still runs.
     */
    @Override
    public void _deallocateClass() {
        // guards against re-entrant deallocation
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Copies animation ids into inherited fields; it runs before initStates, so the state objects
     * are created with these already set.
     */
    public void loadConstants() {
        this.stunAnim = Constants.BIG_GUY.STUN;
        this.deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hurtAnim = Constants.FAT_GUY.HURT;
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
}
