/*
 * Builds and runs a jetpack enemy that fires rifle bullets. The constructor lays per-placement
 * attributes over a shared CSV config, builds a Spine skeleton (the cyborg skin when type is 1),
 * finds the aim and muzzle bones, and registers its behaviour as state objects keyed by integer
 * ids. Each frame the current state acts, then the animation advances and the collision box is
 * refitted to the posed skeleton. Collisions, animation events and clip completions all go to that
 * current state, and an attack event spawns a bullet at the "shoot" bone along the aim angle.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunRunFatGuyJetpack extends Enemy {

    /**
     * Shared by all instances. It stays null until the first constructor calls loadConfig, and
     * _initStatic and _deallocateStatic set it back to null so the next constructor reads the CSV
     * again.
     */
    public static ConfigrationAttributes enemyConfig;
    /**
     * True only while _deallocateClass runs, so a nested call during super._deallocateClass
     * returns at once.
     */
    public boolean isDeallocating = false;

    public EnemyHeavyGunRunFatGuyJetpack(EntityMapInfo entityInfo, int type) {
        super(74, entityInfo);
        this.type = type;
        // Order matters here. Every default in loadAttributes reads enemyConfig, and initAnimation
        // copies movementSpeed, hitSpeed, fallSpeedScale and speedScale, so loadAttributes has to
        // run between the two.
        loadConfig();
        knockbackVelocity = new Point();
        loadAttributes(entityInfo.attributes);
        Bullet.initRifleBulletPool();
        initAnimation();
        loadConstants();
        initFromAttributes(enemyConfig);
        isHuman = true;
        isShielded = true;
        initStates();
    }

    public static void loadConfig() {
        if (enemyConfig != null) {
            return;
        }
        enemyConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/FatGuy/EnemyHeavyGunRunFatGuyJetpack.csv");
    }

    /**
     * Each value comes from the placement's attributes when the key is present, parsed from a
     * String, and otherwise from the CSV default; a non-numeric value throws
     * NumberFormatException. The die keys land in other fields: dieVelocityX goes to hitSpeed,
     * dieVelocityY to fallSpeedScale and dieBlinkTime to speedScale.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        maxHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : enemyConfig.hp;
        currentHP = maxHP;
        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : enemyConfig.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : enemyConfig.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : enemyConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : enemyConfig.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : enemyConfig.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : enemyConfig.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : enemyConfig.dieBlinkTime;
        // rangeDistance is a "min-max" pair split on "-". Each instance draws its own range
        // between the two numbers, so "300-500" could give one enemy 340 and another 470.
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : enemyConfig.gunBoss_rangeDistance;
        String[] rangeSplit = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : enemyConfig.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : enemyConfig.attackLoop;
    }

    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    /**
     * type 1 picks the cyborg skeleton data and any other value picks the regular data, each
     * loaded just before use. The collision box and the bone lookups read the skeleton, so they
     * must follow its creation.
     */
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
        } else {
            BitmapCacher.loadFatGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
        }
        setJetpackAttachments();
        playSpawnAnimation();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        isHuman = true;
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        findShootBone();
        initRotator();
    }

    private void playSpawnAnimation() {
        animation.play(Constants.FAT_GUY.SPAWN, false, -1);
        velocity.x = movementSpeed;
    }

    /**
     * spawnState, recoverState, deathState and dieState are ids that must match keys put here. The
     * enemy starts in the patrol state under 126, whose enter() runs at once, so everything it
     * reads must already be set up.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue();

        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));

        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;

        deathState = 132;
        dieState = 126;

        currentState = (EnemyState) stateMap.get(126);
        currentState.enter();
    }

    private void findShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        if (enemyConfig != null) {
            enemyConfig.release();
        }
        enemyConfig = null;
    }

    public static void _initStatic() {
        enemyConfig = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    /**
     * The bullet starts at the "shoot" bone and moves along (cos a, -sin a) for the normalized
     * angle a taken from enemy.currentAngle: a = 0 gives (1, 0) and a = 90 gives (0, -1). Its
     * sprite rotation is a - 180, and it draws one layer above this enemy.
     */
    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angleOfRotation = Utility.normalizeAngle(enemy.currentAngle);
        float dx = Utility.cosDeg(angleOfRotation);
        float dy = -Utility.sinDeg(angleOfRotation);
        bulletData.set(x, y, dx, dy, getScaleX(), getScaleY(), angleOfRotation - 180, damage, false, drawOrder + 1);
        RifleBullet.spawn(bulletData);
    }

    /**
     * With Debug.topLevelDebug on, this also shows the cached string for the current animation id
     * and the current HP on the debug screen.
     */
    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addDebugValue("Current State XXX :", PlatformService.getCachedString(animation.animationId));
            DebugScreenDisplay.addDebugValue("Current HP XXX :", currentHP);
        }
    }

    /**
     * The state acts first, then the animation advances, and only then are bounds taken from the
     * skeleton, so the box matches the pose just computed.
     */
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Ground actions use FAT_GUY clips and flight uses the large HUMAN_ON_PARACHUTE clips. Walk
     * and idle reuse the stand clip, and fall, spawn and land reuse the three attack clips.
     */
    public void loadConstants() {
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT;
        landAnim3 = Constants.FAT_GUY.LAND;
        hurtAnim = Constants.FAT_GUY.HURT;

        shootAnimA = Constants.FAT_GUY.SHOOT_1;
        shootAnimB = Constants.FAT_GUY.SHOOT_2;
        shootAnimC = Constants.FAT_GUY.SHOOT_3;

        standAnim = Constants.HUMAN_ON_PARACHUTE.LARGE_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.LARGE_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.LARGE_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.LARGE_ATTACK_3;
        walkAnim2 = standAnim;

        idleAnim = standAnim;
        fallAnim = attackAnim1;
        spawnAnim = attackAnim2;
        landAnim = attackAnim3;
    }


    @Override
    public void onCustomAnimEvent(int animType, float trackTime, String actionTime) {
        currentState.onAnimationEvent(animType, trackTime, actionTime);
    }

    @Override
    public void onAnimStateComplete(int animTypeCompleted) {
        currentState.onAnimationComplete(animTypeCompleted);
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

    /**
     * Adds nothing to the superclass reset, so range, drawn once in the constructor, is not drawn
     * again.
     */
    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
