/*
 * Builds and runs a gun-carrying human land enemy that aims with a bone and fires chaser bullets
 * from another bone. A class-wide CSV config supplies defaults, which per-map attributes may
 * replace. The constructor then builds the skeleton, collision and bones, fills animation ids, and
 * creates the state table before entering the stand state. Every frame the active state updates,
 * the skeleton is flipped to face the right way and advanced, and the collision bounds are
 * recomputed. Collision and animation callbacks are handed to the active state unchanged.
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

public class EnemyChaserGunStandFatGuy extends Enemy {

    /**
     * One instance for the whole class, read lazily by loadConfig and used as the fallback for
     * every attribute missing from the map.
     */
    public static ConfigrationAttributes config = null;
    /**
     * Set while _deallocateClass runs its super call, so nested calls return at once.
     */
    public boolean deallocating = false;

    /**
     * type must be set before initAnimation picks a skeleton, and loadAttributes must run before
     * initAnimation reads the speeds, blink time and standloop. States are built only after the
     * animation ids are loaded.
     */
    public EnemyChaserGunStandFatGuy(EntityMapInfo entityMapInfo, int type) {
        super(33, entityMapInfo);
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
        // initStates only fills the table, so the constructor picks the starting state here and
        // enters it: the StateStand under dieState, key 10.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Keys used: 10 stand, 8 attack, 9 hurt, and 11 to 15 the death variants; deathState points at
     * 11, the normal death.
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
    }

    /**
     * Skips loading when config is already set; after _deallocateStatic or _initStatic nulls it,
     * the next construction reads the CSV again.
     */
    public static void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/fatGuy/EnemyChaserGunStandFatGuy.csv");
    }

    /**
     * A present key wins over the config value; map values are strings parsed here, so a bad
     * number makes the constructor throw NumberFormatException.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = currentHP = attributes.containsKey("HP") ? (Float.parseFloat((String) attributes.get("HP"))) : config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        // The die values go to hitSpeed, fallSpeedScale and speedScale, which initAnimation turns
        // into knockbackVelocity and the flicker timer's duration.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;
        // "min-max" pair
        String[] ranges = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance, "-");
        // The "min-max" string is split on the dash and both halves are parsed, so neither bound
        // may be negative; "150-250" yields one random float in that span for this instance.
        range = PlatformService.randomFloatRange(Float.parseFloat(ranges[0]),Float.parseFloat(ranges[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        // Jump speed and height are integers, so a decimal map value throws NumberFormatException.
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;

    }

    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The rotator bone's world rotation is negated and normalized to set the initial
        // currentAngle.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {
        // Type 1 selects the cyborg skeleton; every other type uses the plain one.
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        } else {
            BitmapCacher.loadFatGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }
        playStandAnimation(false);
        // Overwrites the zero that playStandAnimation just wrote, so velocity.x ends as
        // movementSpeed.
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // Collision and the bone lookups that follow all read the skeleton, so they come after the
        // animation is created.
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
     * With false, as the constructor passes, idle plays with the standloop count; true passes
     * false and -1.
     */
    private void playStandAnimation(boolean randomStart) {
        velocity.x = 0;
        if (randomStart) {
            animation.play(Constants.FAT_GUY.IDLE, false,-1);
        } else
            animation.play(Constants.FAT_GUY.IDLE, true, standloop);
    }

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

    @Override
    public void updateEnemy() {
        // The state runs first; then the flip is applied before advance, so the pose and the
        // bounds read from it reflect the current facingDirection.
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
     * Releases and clears the config so the next instance reloads it.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    /**
     * Nulls the reference without calling release.
     */
    public static void _initStatic() {
        config = null;
    }

    @Override
    public void _deallocateClass() {
        // guards against re-entrant deallocation
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        // Clearing the flag after super returns lets a later, separate deallocation run.
        deallocating = false;
    }

    /**
     * Fills inherited animation-id fields, mostly from the FAT_GUY set; this runs before
     * initStates creates the states.
     */
    public void loadConstants() {
        this.stunAnim = Constants.FAT_GUY.STUN;
        this.deathAnim2 = Constants.FAT_GUY.DEATH_2;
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
}
