/*
 * Builds and drives a land enemy that runs in, patrols and fires single rifle bullets from a Spine
 * skeleton. The constructor must keep its order: the class-wide CSV config is loaded once, the
 * entity's map attributes override it, and the resulting speeds and timings feed the animation,
 * knockback and flicker setup before the state map is built. Each frame, updateEnemy lets the
 * current state act, then flips and advances the skeleton and refits the collision box. Collisions
 * and Spine animation events are forwarded to the same current state, which in turn leads to
 * onAttackEvent firing from the shoot bone along the current aim angle.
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
import com.taltavik.newgameproject.bullets.BulletData;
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

public class EnemyHeavyGunRunBigGuy extends Enemy {

    /**
     * Releases the class-wide config and clears it, so the next loadConfig call reads the CSV
     * again.
     */
    public static void _deallocateStatic() {
        if (config != null)
            config.release();
        config = null;

    }

    /**
     * Shared by every instance of this class; loadConfig fills it only while it is null.
     */
    public static ConfigrationAttributes config;
    /**
     * Clears the reference without calling release, unlike _deallocateStatic.
     */
    public static void _initStatic() {
        config = null;
    }
    /**
     * Re-entry guard for _deallocateClass; true only while the superclass teardown runs.
     */
    public boolean deallocating = false;

    public EnemyHeavyGunRunBigGuy(EntityMapInfo entityMapInfo,int type) {
        super(27, entityMapInfo);

        this.type = type;

        // Must come before applyConfig, whose fallbacks read fields of config; a null config there
        // would throw.
        loadConfig();
        // Created before initAnimation, which writes the knockback x and y into it.
        this.knockbackVelocity = new Point();
        // Runs before initAnimation because that method reads movementSpeed, hitSpeed,
        // fallSpeedScale and speedScale, all set here.
        applyConfig(entityMapInfo.attributes);

        isHuman = true;
        initAnimation();

        assignConstants();
        initFromAttributes(config);
        // States are built last, so entering the first state happens after the animation, bones
        // and tuning values exist.
        initStates();
        Bullet.initRifleBulletPool();
    }

    private void initStates() {

        // state ids: 7 patrol, 8 attack, 9 hurt, 11 to 15 the death variants
        dieState = 7;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(dieState, new StatePatrol(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // The object stored under dieState, the patrol state, is the starting state; enter is
        // called once here so its setup runs before the first update.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();


    }

    /**
     * After the first call, later calls return at once, so constructing many enemies reads the CSV
     * only once.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/bigGuy/EnemyHeavyGunRunBigGuy.csv");
    }

    /**
     * Each value comes from the entity's map attribute when its key is present and from the class
     * config otherwise; present values must be Strings holding numbers, or the cast or parse
     * throws.
     */
    private void applyConfig(DictionaryKeyValue entityInfo) {
        maxHP = entityInfo.containsKey("HP") ? Float.parseFloat((String) entityInfo.get("HP")) : config.hp;
        currentHP = maxHP;
        damage = entityInfo.containsKey("damage") ? Float.parseFloat((String) entityInfo.get("damage")) : config.damage;

        movementSpeed = entityInfo.containsKey("speed") ? Float.parseFloat((String) entityInfo.get("speed")) : config.speed;
        gravity = entityInfo.containsKey("gravity") ? Float.parseFloat((String) entityInfo.get("gravity")) : config.gravity;
        maxVelocityY = entityInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) entityInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        // The die velocity keys land in hitSpeed and fallSpeedScale and the blink time in
        // speedScale; initAnimation copies them into knockbackVelocity and flickerTimer.
        hitSpeed = entityInfo.containsKey("dieVelocityX") ? Float.parseFloat((String) entityInfo.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = entityInfo.containsKey("dieVelocityY") ? Float.parseFloat((String) entityInfo.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = entityInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String) entityInfo.get("dieBlinkTime")) : config.dieBlinkTime;

        // rangeDistance is a min-max pair split on '-', so '300-500' gives a random range between
        // 300 and 500, chosen once per enemy; because '-' is the separator, negative bounds cannot
        // be written.
        String string_range = entityInfo.containsKey("rangeDistance") ? (String) entityInfo.get("rangeDistance") : config.gunBoss_rangeDistance;
        String[] stringArray = Utility.splitString(string_range, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(stringArray[0]), Float.parseFloat(stringArray[1]));

        standloop = entityInfo.containsKey("standLoop") ? Integer.parseInt((String) entityInfo.get("standLoop")) : config.standLoop;
        attackloop = entityInfo.containsKey("attackLoop") ? Integer.parseInt((String) entityInfo.get("attackLoop")) : config.attackLoop;

        // Jump values go through Integer.parseInt, so a map value such as '2.5' throws
        // NumberFormatException.
        jumpSpeedX = entityInfo.containsKey("jumpSpeed") ? Integer.parseInt((String) entityInfo.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = entityInfo.containsKey("jumpHeight") ? Integer.parseInt((String) entityInfo.get("jumpHeight")) : config.jumpHeight;

    }

    private void initRotatorBone() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // Aim starts from the rotator bone's world rotation, negated and normalized; onAttackEvent
        // later fires along currentAngle.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {

        // A type of 1 selects the cyborg skeleton and any other value the normal one; each branch
        // loads its art before the SkeletonAnimation is built from it.
        if (this.type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }

        // Starts the run animation and sets horizontal velocity to movementSpeed, so the enemy
        // enters already moving.
        playSpawnAnimation();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);

        // The collision box follows the skeleton, so it is built after the animation and refreshed
        // every frame in updateEnemy.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // These bone lookups need the skeleton, so they come after it is created.
        cacheWeaponBone();
        initShootBone();
        initRotatorBone();
    }

    private void playSpawnAnimation() {
        animation.play(Constants.BIG_GUY.RUN, false, -1);
        velocity.x = movementSpeed;
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    @Override
    public void handleCollision(GameObject b) {
        currentState.onCollide(b);
    }

    @Override
    public void onAttackEvent() {
        // Bullets leave from the shoot bone's world position.
        float x1 = headBone.getWorldX();
        float y1 = headBone.getWorldY();
        float angle = Utility.normalizeAngle(this.enemy.currentAngle);
        // Direction is a unit vector from the aim angle with y negated: 0 degrees gives (1, 0) and
        // 90 gives (0, -1); the bullet's rotation is the angle minus 180, so -180 and -90 in those
        // cases.
        float bulletVelX = Utility.cosDeg(angle);
        float bulletVelY = -Utility.sinDeg(angle);

        // bulletData is reused: set overwrites the shot fields, then owner and sourceType are
        // assigned before each spawn; the bullet's draw order is one past the enemy's.
        bulletData.set(x1, y1, bulletVelX, bulletVelY, this.getScaleX(), getScaleY(), angle - 180f, damage, false, drawOrder + 1);
        bulletData.owner = this;
        bulletData.sourceType = 2;
        RifleBullet.spawn(bulletData);
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch ALMARenderer, Point cameraOffset) {
        EnemyUtils.draw(this, ALMARenderer, cameraOffset);

    }

    @Override
    public void updateEnemy() {
        currentState.update();
        // The flip uses the facing the state has just set, before the skeleton advances.
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();

        // Refit after advance so the box matches this frame's pose.
        collision.updateBounds();

    }

    public void assignConstants() {

        // The stand and three attack names are taken from the HUMAN_ON_PARACHUTE set and all
        // others from BIG_GUY; the states pick animations through these fields.
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;
        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;

        walkAnim2 = Constants.BIG_GUY.WALK_2;
        idleAnim = Constants.BIG_GUY.IDLE;
        fallAnim = Constants.BIG_GUY.FALL;
        spawnAnim = Constants.BIG_GUY.SPAWN;
        landAnim = Constants.BIG_GUY.LAND;
    }


    @Override
    public void onCustomAnimEvent(int trackIndex, float trackTimeHolder, String eventName) {
        // Spine events and completions go straight to the current state, so attack timing is
        // decided there.
        currentState.onAnimationEvent(trackIndex, trackTimeHolder, eventName);

    }

    @Override
    public void onAnimStateComplete(int currentTrackIndex) {
        currentState.onAnimationComplete(currentTrackIndex);
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if the superclass teardown calls back in; the flag is cleared afterwards
        // so a later call deallocates again.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

}
