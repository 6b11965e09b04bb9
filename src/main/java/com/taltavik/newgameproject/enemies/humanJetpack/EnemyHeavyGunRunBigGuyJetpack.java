/*
 * Builds a big human enemy on a jetpack that patrols and fires rifle bullets along an aim angle.
 * The constructor loads the shared CSV config, applies per-map overrides, builds the skeleton,
 * plays the spawn animation, and finds the shoot and rotator bones before registering the states
 * and entering patrol. The aim angle starts from the rotator bone's world rotation. Each time
 * onAttackEvent is called, it turns currentAngle into a unit direction and spawns a rifle bullet
 * at the shoot bone. Per-frame updates and all callbacks go through the current state.
 */
package com.taltavik.newgameproject.enemies.humanJetpack;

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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackDieNormal;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonJetpack.StateJetpackPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieShock;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunRunBigGuyJetpack extends Enemy {
    /**
     * Shared config for every instance; loadConfig loads it once, and _deallocateStatic or
     * _initStatic set it back to null.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * True only during _deallocateClass; it prevents nested deallocation.
     */
    public boolean isDeallocating = false;

    public EnemyHeavyGunRunBigGuyJetpack(EntityMapInfo entityMapInfo, int subType) {
        super(75, entityMapInfo);

        type = subType;

        // Must precede applyConfig, which falls back to configAttributes for every key the map
        // leaves out.
        loadConfig();
        // Loads the regular big-guy data for every subtype; initAnimation loads the variant it
        // actually uses.
        BitmapCacher.loadBigGuyLand();
        knockbackVelocity = new Point();
        // Runs before initAnimation, which needs movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale.
        applyConfig(entityMapInfo.attributes);

        isHuman = true;
        isShielded = true;
        initAnimation();
        initBigGuyConstants();
        initFromAttributes(configAttributes);
        initStates();
        // Readies the rifle bullet pool once construction is complete.
        Bullet.initRifleBulletPool();
    }

    private void initStates() {
        // State IDs: 126 patrol, 127 attack, 132 jetpack death, 13 shock death, 128 hurt.
        stateMap = new DictionaryKeyValue();
        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));
        // spawnState points to the attack state, but patrol (126) is the state entered below.
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        deathState = 132;
        dieState = 126;
        currentState = (EnemyState) stateMap.get(126);
        // Setting currentState does not run its entry logic, so enter() is called explicitly.
        currentState.enter();
    }

    public static void loadConfig() {
        // Lazy load shared by all instances; later calls return without reading the CSV again.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanJetpack/bigGuy/EnemyHeavyGunRunBigGuyJetpack.csv");
    }

    private void applyConfig(DictionaryKeyValue allDetails) {
        // The map attribute, parsed as a float, wins over the CSV default. Non-numeric text throws
        // NumberFormatException.
        currentHP = allDetails.containsKey("HP") ? Float.parseFloat((String) allDetails.get("HP")) : configAttributes.hp;
        maxHP = currentHP;
        damage = allDetails.containsKey("damage") ? Float.parseFloat((String) allDetails.get("damage")) : configAttributes.damage;
        movementSpeed = allDetails.containsKey("speed") ? Float.parseFloat((String) allDetails.get("speed")) : configAttributes.speed;

        gravity = allDetails.containsKey("gravity") ? Float.parseFloat((String) allDetails.get("gravity")) : configAttributes.gravity;
        maxVelocityY = allDetails.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) allDetails.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // dieVelocityX and dieVelocityY are kept in hitSpeed and fallSpeedScale, then copied into
        // knockbackVelocity by initAnimation.
        hitSpeed = allDetails.containsKey("dieVelocityX") ? Float.parseFloat((String) allDetails.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = allDetails.containsKey("dieVelocityY") ? Float.parseFloat((String) allDetails.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = allDetails.containsKey("dieBlinkTime") ? Float.parseFloat((String) allDetails.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // Expects "min-max". For example, "250-450" gives each instance its own random range
        // between 250 and 450.
        String rangeDistance = allDetails.containsKey("rangeDistance") ? ((String) allDetails.get("rangeDistance")) : configAttributes.gunBoss_rangeDistance;
        String[] rangeDistanceValues = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeDistanceValues[0]), Float.parseFloat(rangeDistanceValues[1]));

        // Integer-only values: a decimal such as "3.5" throws NumberFormatException.
        standloop = allDetails.containsKey("standLoop") ? Integer.parseInt((String) allDetails.get("standLoop")) : configAttributes.standLoop;
        attackloop = allDetails.containsKey("attackLoop") ? Integer.parseInt((String) allDetails.get("attackLoop")) : configAttributes.attackLoop;

    }

    private void initRotator() {
        // initial aim angle is taken from the rotator bone
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The bone's world rotation is negated before normalizing, matching onAttackEvent, which
        // also negates the sine to get the vertical direction.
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


        setJetpackAttachments();

        // Uses Constants.BIG_GUY.spawnAnim directly, because the instance animation IDs are
        // assigned later by initBigGuyConstants.
        playSpawnAnimation();

        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        // dieBlinkTime, stored in speedScale, sets the flicker duration.
        flickerTimer = new Timer(speedScale);
        // The AABB follows the skeleton and is refreshed in updateEnemy each frame.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");


        cacheWeaponBone();
        findShootBone();
        // Runs after the skeleton exists, since it reads the "rotator" bone's world rotation.
        initRotator();
    }

    private void playSpawnAnimation() {
        // The false flag is passed as the loop argument, so the spawn animation plays without
        // looping.
        animation.play(Constants.BIG_GUY.spawnAnim, false, -1);
        // Horizontal velocity starts at the configured speed.
        velocity.x = movementSpeed;
    }

    private void findShootBone() {
        // Stores the "shoot" bone in the inherited headBone, which onAttackEvent uses as the
        // muzzle. Spine returns null if no such bone exists.
        headBone = animation.skeleton.skeleton.findBone("shoot");

    }

    public static void _deallocateStatic() {
        // Releases and clears the shared config so the next constructor reloads it.
        if (configAttributes != null)
            configAttributes.release();
        configAttributes = null;
    }

    /**
     * Only clears the reference, without releasing it.
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public void onAttackEvent() {
        float shootBoneX = headBone.getWorldX();
        float shootBoneY = headBone.getWorldY();

        // Reads currentAngle from the inherited enemy field, not from this object directly.
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float xDir = Utility.cosDeg(angle);
        // The direction comes from the angle. For example, 0 degrees gives (1, 0) and 90 degrees
        // gives (0, -1), because the sine is negated.
        float yDir = -Utility.sinDeg(angle);
        // The bullet's rotation is the aim angle minus 180; for example, an aim of 30 gives -150.
        bulletData.set(shootBoneX,shootBoneY, xDir, yDir, getScaleX(), getScaleY(), (angle - 180), damage, false,
            drawOrder + 1);

        bulletData.bulletType = 2;
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch,point);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances, then the bounds are refreshed to
        // the new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    //Configs Start
    public void initBigGuyConstants() {
        // The hit and hurt IDs are crossed: hitAnimA gets BIG_GUY.hurtAnim, landAnim3 gets
        // BIG_GUY.hitAnimA, and hurtAnim gets BIG_GUY.hurtAnim2.
        this.stunAnim = Constants.BIG_GUY.stunAnim;
        deathAnim2 = Constants.BIG_GUY.deathAnim2;
        knockbackAnim = Constants.BIG_GUY.knockbackAnim;
        hitAnimA = Constants.BIG_GUY.hurtAnim;
        landAnim3 = Constants.BIG_GUY.hitAnimA;
        hurtAnim = Constants.BIG_GUY.hurtAnim2;
        this.shootAnimA = Constants.BIG_GUY.shootAnimA;
        this.shootAnimB = Constants.BIG_GUY.shootAnimB;
        this.shootAnimC = Constants.BIG_GUY.shootAnimC;


        // Stand, idle and walk use the parachute idle animation, and fall, spawn and land reuse
        // attack animations 1, 2 and 3.
        this.standAnim = Constants.HUMAN_ON_PARACHUTE.idleAnim;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.attackAnim1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.attackAnim2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.attackAnim3;
        walkAnim2 = Constants.HUMAN_ON_PARACHUTE.idleAnim;
        idleAnim = Constants.HUMAN_ON_PARACHUTE.idleAnim;
        fallAnim = Constants.HUMAN_ON_PARACHUTE.attackAnim1;
        spawnAnim = Constants.HUMAN_ON_PARACHUTE.attackAnim2;
        landAnim = Constants.HUMAN_ON_PARACHUTE.attackAnim3;

    }

    @Override
    public void onCustomAnimEvent(int ind, float time, String value) {
        currentState.onAnimationEvent(ind,time,value);
    }

    @Override
    public void onAnimStateComplete(int animID) {
        currentState.onAnimationComplete(animID);
    }

    @Override
    public void _deallocateClass() {
        // A call made while deallocation is already running returns at once.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        // Resets the guard so a reused object can be deallocated again.
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
