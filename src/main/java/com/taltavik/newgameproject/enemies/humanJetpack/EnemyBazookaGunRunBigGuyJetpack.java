/*
 * Builds and runs one jetpack enemy that fires bazooka bullets. Its attributes come from a CSV
 * config shared by all instances, and the spawn's map attributes can override each of them. The
 * constructor loads the config and applies overrides, then builds the skeleton, collision box and
 * aim bones, and finally registers its states. After that, every update, collision and animation
 * callback is forwarded to the current EnemyState. onAttackEvent spawns a bullet from the "shoot"
 * bone along the stored aim angle. The static config stays loaded until _deallocateStatic releases
 * it.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyBazookaGunRunBigGuyJetpack extends Enemy {
    /**
     * Shared by every instance; it is null until loadConfig runs, and again after
     * _deallocateStatic or _initStatic.
     */
    public static ConfigrationAttributes bazookaRunConfig;
    /**
     * Vertical offset applied to position.y before getAimAngle measures against the main player.
     */
    public float groundOffset = 65.0F;

    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean isDeallocating = false;


    public EnemyBazookaGunRunBigGuyJetpack(EntityMapInfo entityMapInfo, int type) {
        super(82, entityMapInfo);
        this.type = type;
        Bullet.initBazookaBulletPool();
        // applyMapInfo falls back to bazookaRunConfig fields, so the config has to be loaded
        // first.
        loadConfig();
        // Created before initAnimation, which writes hitSpeed and fallSpeedScale into it.
        knockbackVelocity = new Point();
        applyMapInfo(entityMapInfo.attributes);
        // Runs after applyMapInfo because the knockback velocity and the flicker timer length are
        // taken from values that method sets.
        initAnimation();
        applyConstants();
        isHuman = true;
        isShielded = true;
        initFromAttributes(bazookaRunConfig);
        initStates();
        // Horizontal motion starts at movementSpeed as it stands after initFromAttributes; that
        // value's sign sets the direction.
        velocity.x = movementSpeed;
    }

    /**
     * Maps integer keys to state objects. The enemy starts in the patrol state under key 126, and
     * enter() runs at once so that state is set up before the first update. spawnState,
     * recoverState, dieState and deathState only store keys into this map: dieState shares 126
     * with the starting state, and deathState is 132, the normal-death state. Key 13 holds the
     * shock death state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));
        dieState = 126;
        currentState = (EnemyState) stateMap.get(126);
        currentState.enter();
        deathState = 132;
    }

    /**
     * Reads the CSV once; while the cached config is non-null, later calls return early, so every
     * instance shares the same defaults.
     */
    public static void loadConfig() {
        if (bazookaRunConfig != null) return;
        bazookaRunConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/bigGuy/EnemyBazookaGunRunBigGuyJetpack.csv");
    }

    /**
     * Each value comes from the spawn's map attributes when the key is present and is parsed from
     * its string form; otherwise it comes from the config. A malformed string makes
     * Float.parseFloat or Integer.parseInt throw NumberFormatException. dieVelocityX, dieVelocityY
     * and dieBlinkTime feed hitSpeed, fallSpeedScale and speedScale.
     */
    private void applyMapInfo(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : bazookaRunConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : bazookaRunConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : bazookaRunConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : bazookaRunConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : bazookaRunConfig.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : bazookaRunConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : bazookaRunConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : bazookaRunConfig.dieBlinkTime;
        // rangeDistance is a "min-max" pair split on "-". For "300-500", arr holds "300" and
        // "500", and range is drawn by PlatformService.randomFloatRange from those bounds, so each
        // instance gets its own range.
        String[] arr = Utility.splitString(attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : bazookaRunConfig.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(arr[0]), Float.parseFloat(arr[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : bazookaRunConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : bazookaRunConfig.attackLoop;
    }

    /**
     * Seeds currentAngle from the "rotator" bone's world rotation, negated and normalized, so
     * aiming starts from the skeleton's built pose.
     */
    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 selects the cyborg skeleton and any other value selects the plain one; the matching
     * assets are loaded before SkeletonAnimation is built from them.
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
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new com.taltavik.gamemanager.Timer(speedScale);
        // The collision box is built from the skeleton, so it has to follow the animation's
        // creation.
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
        if (bazookaRunConfig != null) bazookaRunConfig.release();
        bazookaRunConfig = null;
    }

    public static void _initStatic() {
        // Clears the reference without calling release.
        bazookaRunConfig = null;
    }

    @Override
    public void handleCollision(GameObject otherObj) {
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
     * Stun, death, knockback, landing, hit, hurt and shoot reactions use BIG_GUY animations, while
     * stand and attack poses use the bazooka set. walkAnim2 and idleAnim reuse the stand
     * animation, and fallAnim, spawnAnim and landAnim reuse attack animations 1, 2 and 3.
     */
    public void applyConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hitAnimA = Constants.BIG_GUY.HIT_A;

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
        currentState.onAnimationEvent(trackEntry, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int aniNum) {
        currentState.onAnimationComplete(aniNum);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public float getAimAngle() {
        return EnemyUtils.distanceToMainPlayer(position.x, position.y - groundOffset);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
