/*
 * Builds and runs one jetpack enemy that starts in its idle state and fires bazooka bullets. Its
 * attributes come from a CSV config shared by all instances, and the spawn's map attributes can
 * override each of them. The constructor loads the config, applies overrides, builds the skeleton,
 * collision box and aim bones, and then registers states. After that, updates, collisions and
 * animation callbacks all go to the current EnemyState. onAttackEvent spawns a bullet from the
 * "shoot" bone along the stored aim angle. The static config stays loaded until _deallocateStatic
 * releases it.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyBazookaGunStandBigGuyJetpack extends Enemy {
    /**
     * Shared by every instance; it is null until loadConfig runs, and again after
     * _deallocateStatic or _initStatic.
     */
    public static ConfigrationAttributes bazookaStandConfig;

    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean isDeallocating = false;


    public EnemyBazookaGunStandBigGuyJetpack(EntityMapInfo entityMapInfo, int type) {
        super(83, entityMapInfo);
        this.type = type;
        Bullet.initBazookaBulletPool();
        // applyMapInfo reads its defaults from bazookaStandConfig, so the config must be loaded
        // first.
        loadConfig();
        // Must exist before initAnimation writes the knockback components into it.
        knockbackVelocity = new Point();
        applyMapInfo(entityMapInfo.attributes);
        isHuman = true;
        isShielded = true;
        // Runs after applyMapInfo, since it reads movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale.
        initAnimation();
        applyConstants();
        initFromAttributes(bazookaStandConfig);
        initStates();
        // Set after initStates, which leaves deathState alone; 132 is the normal-death state's
        // key.
        deathState = 132;
    }

    /**
     * Maps integer keys to state objects; spawnState and recoverState store keys into this map.
     * dieState is set to 129 just before it serves as the lookup key, so the enemy starts in
     * StateJetpackIdle. Moving that assignment below the lookup would fetch with whatever dieState
     * held before. enter() runs at once so the idle state is set up before the first update. Key
     * 13 holds the shock death state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(129, new StateJetpackIdle(this));
        stateMap.put(127, new StateJetpackAttack(this));
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        stateMap.put(132, new StateJetpackDieNormal(this));
        dieState = 129;
        stateMap.put(13, new StateDieShock(this));
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Reads the CSV once; while the cached config is non-null, later calls return early, so all
     * instances share the same defaults.
     */
    public static void loadConfig() {
        if (bazookaStandConfig != null) return;
        bazookaStandConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/bigGuy/EnemyBazookaGunStandBigGuyJetpack.csv");
    }

    /**
     * A key present in the map attributes wins and is parsed from its string; otherwise the config
     * value is used. A malformed string throws NumberFormatException. hitSpeed, fallSpeedScale and
     * speedScale hold dieVelocityX, dieVelocityY and dieBlinkTime respectively.
     */
    private void applyMapInfo(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : bazookaStandConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : bazookaStandConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : bazookaStandConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : bazookaStandConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : bazookaStandConfig.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : bazookaStandConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : bazookaStandConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : bazookaStandConfig.dieBlinkTime;
        // rangeDistance is a "min-max" pair split on "-". For "200-400", the bounds are 200 and
        // 400, and PlatformService.randomFloatRange picks range from them, so each instance can
        // differ.
        String[] arr = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : bazookaStandConfig.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(arr[0]), Float.parseFloat(arr[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : bazookaStandConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : bazookaStandConfig.attackLoop;
    }

    /**
     * Seeds currentAngle from the "rotator" bone's world rotation, negated and normalized, so
     * aiming starts from the built pose.
     */
    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 picks the cyborg skeleton and any other value picks the plain one; assets are loaded
     * before SkeletonAnimation is built from them.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }
        setJetpackAttachments();
        // Set here from movementSpeed as applyMapInfo left it, before initFromAttributes runs in
        // the constructor.
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new com.taltavik.gamemanager.Timer(speedScale);
        // Built from the skeleton, so it has to come after the animation; its layer is
        // "enemyLayer".
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initRotator();
    }

    private void initShootBone() {
        // headBone is the "shoot" bone, the point that onAttackEvent fires from.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases and clears the shared config so the next loadConfig reads the CSV again.
     */
    public static void _deallocateStatic() {
        if (bazookaStandConfig != null) bazookaStandConfig.release();
        bazookaStandConfig = null;
    }

    public static void _initStatic() {
        // Clears the reference without calling release.
        bazookaStandConfig = null;
    }

    @Override
    public void handleCollision(GameObject otherObj) {
        // The current state decides what a collision does.
        currentState.onCollide(otherObj);
    }

    @Override
    public void onAttackEvent() {
        float gunX = headBone.getWorldX();
        float gunY = headBone.getWorldY();

        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float vx = Utility.cosDeg(angle);
        float vy = -Utility.sinDeg(angle);

        bulletData.set(gunX, gunY, vx, vy, getScaleX(), getScaleY(), angle - 180, this.damage, false, drawOrder + 1);
        bulletData.owner = this;

        BazookaBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Reactions use BIG_GUY animations, while stand and attack use the bazooka set. walkAnim2 and
     * idleAnim reuse the stand animation, and fall, spawn and land reuse attack animations 1, 2
     * and 3.
     */
    public void applyConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_3;
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_STAND;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_STAND;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_1;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_2;
        landAnim = Constants.HUMAN_ON_PARACHUTE.BAZOOKA_ATTACK_3;
    }

    @Override
    public void onCustomAnimEvent(int trackEntry, float time, String eventName) {
        // Animation events and completions are forwarded to the current state.
        currentState.onAnimationEvent(trackEntry, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int aniNum) {
        currentState.onAnimationComplete(aniNum);
    }

    @Override
    public void _deallocateClass() {
        // The flag is raised before super._deallocateClass so a nested call during teardown
        // returns at once. It is lowered after so a later teardown still runs.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
