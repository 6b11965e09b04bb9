/*
 * Builds a stationary heavy-gun enemy whose stats come from the entity's own map attributes, with
 * a CSV config as the fallback; that config is loaded once and shared by every instance. The
 * constructor works in a fixed order: it loads the config, then reads the values, then builds the
 * skeleton animation, collision box and bones from those values. Last, it fills a map of state
 * objects and enters the starting state. After that, each frame's update, collision and animation
 * callback is handed to currentState, which decides behaviour. onAttackEvent fires a machine-gun
 * bullet from the "shoot" bone along a stored aim angle.
 */
package com.taltavik.newgameproject.enemies.human;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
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

public class EnemyHeavyGunStandFatGuy extends Enemy {


    /**
     * Shared by all instances of this class. It is null until loadConfig runs, and null again
     * after _deallocateStatic or _initStatic, so the next constructor reloads it.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * A type of 1 selects the cyborg skeleton, and any other value selects the normal one.
     */
    public EnemyHeavyGunStandFatGuy(EntityMapInfo entityMapInfo, int type) {
        super(29, entityMapInfo);
        this.type = type;
        // The order matters. readConfigValues falls back to configAttributes, so the config must
        // be loaded first. initAnimation reads the speeds, blink time and standloop that
        // readConfigValues sets, and it writes into knockbackVelocity.
        loadConfig();
        Bullet.initMachineGunBulletPool();
        // This must exist before initAnimation, which writes its x and y.
        knockbackVelocity = new Point();
        readConfigValues(entityMapInfo.attributes);
        isHuman = true;
        initAnimation();
        assignConstants();
        initFromAttributes(configAttributes);
        initStates();
    }

    private void initStates() {
        // The value held in dieState (10) keys the StateStand entry and is also the starting
        // state. spawnState (8) keys StateAttack, recoverState (9) keys StateHurt, and deathState
        // (11) together with keys 12 to 15 hold the die variants.
        dieState = 10;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();

        stateMap.put(dieState, new StateStand(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(deathState, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));

        // The stand state is entered here, before any update or callback can reach currentState.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    public static void loadConfig() {
        // The CSV is read only once per class, and later constructions reuse the cached
        // attributes.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/fatGuy/EnemyHeavyGunStandFatGuy.csv");
    }

    /**
     * Each value comes from the entity's own attribute when that key is present, parsed from its
     * string, and otherwise from the CSV default. A present but non-numeric string throws
     * NumberFormatException. dieVelocityX lands in hitSpeed, dieVelocityY in fallSpeedScale and
     * dieBlinkTime in speedScale, and initAnimation uses them for knockback and the flicker timer.
     */
    private void readConfigValues(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // The range is written as low-high. For example, "200-400" splits into 200 and 400, and
        // range becomes a random float between them, so each instance gets its own value.
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] array = Utility.splitString(rangeString, "-");

        range = PlatformService.randomFloatRange(Float.parseFloat(array[0]), Float.parseFloat(array[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;

        // These four values are parsed as integers, so a map value such as "2.5" throws
        // NumberFormatException.
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : configAttributes.jumpHeight;
    }

    private void initAimRotation() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The aim angle starts from the rotator bone's current world rotation, negated and then
        // normalized.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {
        // The load call runs before SkeletonAnimation is built from the cached skeleton data.
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        } else {
            BitmapCacher.loadFatGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }

        // playStandAnimation sets velocity.x to zero, but the next line overwrites it, so
        // velocity.x ends up as movementSpeed.
        playStandAnimation(false);
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        // The timer length is the dieBlinkTime value that readConfigValues stored in speedScale.
        flickerTimer = new Timer(speedScale);

        // The collision box and the bone lookups need the skeleton, so they come after its
        // creation.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initAimRotation();
    }

    @Override
    public void _deallocateClass() {
        // This stops a nested call, made while super._deallocateClass is running, from running it
        // twice. The flag is cleared afterwards so a later call still works. If the super call
        // throws, the flag stays true and later calls return at once.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * With loop true, IDLE plays with a count of -1; with false, standloop from the config is
     * passed instead. Both branches stop horizontal motion first.
     */
    private void playStandAnimation(boolean loop) {
        velocity.x = 0;
        if (loop) {
            animation.play(Constants.FAT_GUY.IDLE, false, -1);
        } else {
            animation.play(Constants.FAT_GUY.IDLE, false, standloop);
        }
    }

    // guards against re-entrant deallocation
    public boolean deallocating = false;

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }


    public static void _deallocateStatic() {
        // Releases the shared config and clears it, so the next constructor's loadConfig reads the
        // CSV again.
        if (configAttributes != null)
            configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        // Clears the reference without calling release, unlike _deallocateStatic.
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject object) {
        // How the enemy responds to a collision depends entirely on the current state.
        currentState.onCollide(object);
    }

    @Override
    public void onAttackEvent() {
        // The bullet starts at the shoot bone's world position. Its direction is (cos, -sin) of
        // the angle from enemy.currentAngle: 0 degrees gives (1, 0) and 90 gives (0, -1). The
        // rotation passed is the angle minus 180, so 0 gives -180.
        float startPositionX = headBone.getWorldX();
        float startPositionY = headBone.getWorldY();
        float angleDegrees = Utility.normalizeAngle(enemy.currentAngle);
        float aimDirectionX = Utility.cosDeg(angleDegrees);
        float aimDirectionY = -Utility.sinDeg(angleDegrees);

        bulletData.set(startPositionX, startPositionY, aimDirectionX, aimDirectionY, getScaleX(), getScaleY(), angleDegrees - 180.0f, damage, false, drawOrder + 1);
        // These fields are set after set() and before create reads bulletData, so they apply to
        // this shot.
        bulletData.owner = this;
        bulletData.bulletState = Constants.BulletState.MACHINE_GUN;
        bulletData.impactVFX = AdditiveVFX.HUMAN_MG_IMPACT_6;
        bulletData.collisionType = 2;
        MachineGunBullet.create(bulletData);
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, spriteBatch,cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // The state runs first, so its changes to facing and animation show up in this frame's
        // flip and advance. The bounds are updated last so the collision box matches the advanced
        // skeleton.
        currentState.update();

        animation.skeleton.skeleton.setFlipX(this.facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }

    public void assignConstants() {
        // Most slots use FAT_GUY clips, but the stand and three attack slots take their clips from
        // HUMAN_ON_PARACHUTE.
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        hurtAnim = Constants.FAT_GUY.HURT;
        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;
        standAnim = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_STAND;

        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.FAT_GUY_ATTACK_3;
        walkAnim2 = Constants.FAT_GUY.WALK_2;
        fallAnim = Constants.FAT_GUY.FALL;
        spawnAnim = Constants.FAT_GUY.SPAWN;
        landAnim = Constants.FAT_GUY.LAND;
        idleAnim = Constants.FAT_GUY.IDLE;
    }

    @Override
    public void onCustomAnimEvent(int evenTime, float currTime, String stringEvent) {
        // Animation events go to whichever state is current when they fire.
        currentState.onAnimationEvent(evenTime,currTime,stringEvent);
    }


    @Override
    public void onAnimStateComplete(int state) {
        // If the state has changed since the clip started, the new state receives the completion.
        currentState.onAnimationComplete(state);
    }

}
