/*
 * Land enemy that plays a run animation and fires bazooka bullets along currentAngle, driven by a
 * map of shared human-enemy states. The constructor loads the shared config once per class, reads
 * per-instance overrides, builds the skeleton, collision and bones, then the states. This order
 * matters because initAnimation uses values set by loadConfigValues. Each frame, updateEnemy runs
 * the current state, advances the animation and refreshes collision, while collision and animation
 * callbacks are forwarded to the current state.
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
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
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

public class EnemyBazookaGunRunBigGuy extends Enemy {

    /**
     * Shared by all instances; initConfig loads it on first construction and _deallocateStatic
     * releases it.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Vertical offset subtracted from position.y before getAimAngle measures to the main player.
     */
    public float aimOffsetY = 65F;

    public EnemyBazookaGunRunBigGuy(EntityMapInfo eo, int type) {
        super(56, eo);
        this.type = type;
        Bullet.initBazookaBulletPool();
        EnemyBazookaGunRunBigGuy.initConfig();
        BitmapCacher.loadBigGuyLand();
        knockbackVelocity = new Point();
        // Must run before initAnimation, which copies movementSpeed, hitSpeed, fallSpeedScale and
        // speedScale into the run velocity, knockback and flicker timer.
        loadConfigValues(eo.attributes);
        initAnimation();
        loadBigGuyConstants();
        isHuman = true;
        initFromAttributes(configAttributes);
        initStates();
        setAnimMixes();
    }

    private void initStates() {

        dieState = 7;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue<>();

        stateMap.put(7, new StatePatrol(this));
        stateMap.put(8, new StateAttack(this));
        stateMap.put(9, new StateHurt(this));

        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // dieState is 7, which the map binds to StatePatrol, so the enemy starts in StatePatrol;
        // enter is called here to start it.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();

    }

    public static void initConfig() {
        // Later constructions reuse the already loaded file.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/bigGuy/EnemyBazookaGunRunBigGuy.csv");
    }

    private void loadConfigValues(DictionaryKeyValue attributes) {
        // Each value comes from the map-object attribute when present, otherwise from the shared
        // config. Attribute strings must parse as numbers, or parseFloat throws
        // NumberFormatException.
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : configAttributes.hp;

        damage = attributes.containsKey("damage") ? Float.parseFloat((String) attributes.get("damage")) : configAttributes.damage;

        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : configAttributes.speed;

        gravity = attributes.containsKey("gravity") ? Float.parseFloat((String) attributes.get("gravity")) : configAttributes.gravity;

        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        // The config names differ from the fields. dieVelocityX feeds hitSpeed and dieVelocityY
        // feeds fallSpeedScale, which become the knockback velocity. dieBlinkTime feeds
        // speedScale, which becomes the flicker timer length.
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat((String) attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;

        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat((String) attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;

        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        String rangedist = (attributes.containsKey("rangeDistance")) ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;

        // rangeDistance must be a 'start-end' string with one '-' between two numbers; '300-500'
        // gives a range drawn once per instance between 300 and 500.
        String[] range_split = Utility.splitString(rangedist, "-");
        float start_range = Float.parseFloat(range_split[0]);
        float end_range = Float.parseFloat(range_split[1]);
        range = PlatformService.randomFloatRange(start_range, end_range);

        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;

        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;

        // The jump values use Integer.parseInt, so an override such as '1.5' throws instead of
        // being rounded.
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : configAttributes.jumpSpeed;

        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : configAttributes.jumpHeight;
    }

    private void initRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The starting angle is the rotator bone's world rotation negated and normalized, read
        // once here from the newly built skeleton.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {

        // type 1 selects the cyborg skeleton; any other value uses the plain one.
        if (type == 1) {
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        } else {
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }

        // startRunning copies movementSpeed into velocity.x, so the config values must already be
        // loaded.
        startRunning();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);

        // Collision is built from the skeleton, so the animation must exist first.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        // cacheWeaponBone, initShootBone and initRotator all read bones from the skeleton just
        // created.
        cacheWeaponBone();
        initShootBone();
        initRotator();
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    @Override
    public float getAimAngle() {
        // Measured from a point shifted by aimOffsetY on y: position (100, 400) is measured from
        // (100, 335).
        return EnemyUtils.distanceToMainPlayer(position.x, position.y - aimOffsetY);
    }
    
    @Override
    public void onAttackEvent() {

        // The bullet starts at the shoot bone's world position.
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();

        float angle = Utility.normalizeAngle(enemy.currentAngle);
        // The direction is a unit vector with y negated: angle 0 gives (1, 0) and angle 90 gives
        // (0, -1). The bullet is rotated by angle - 180.
        float dx = Utility.cosDeg(angle);
        float dy = -Utility.sinDeg(angle);
        bulletData.set(x, y, dx, dy, this.getScaleX(), this.getScaleY(), angle - 180, damage, false, this.drawOrder + 1);
        // Marks this enemy as the bullet's source.
        bulletData.owner = this;

        BazookaBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        // State logic runs first, then the animation advances, then the collision bounds update,
        // so the bounds match this frame's pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * We load constants of animations of enemies here.
     */

    public void loadBigGuyConstants() {
        stunAnim = Constants.BIG_GUY.HIT_REACTION;
        deathAnim2 = Constants.BIG_GUY.DEATH;
        knockbackAnim = Constants.BIG_GUY.KILL_GUN_REACTION;
        landAnim3 = Constants.BIG_GUY.KILL_LAND;
        hitAnimA = Constants.BIG_GUY.HIT;
        hurtAnim = Constants.BIG_GUY.HURT;
        shootAnimA = Constants.BIG_GUY.STATIC_SHOOT;
        shootAnimB = Constants.BIG_GUY.MOVING_SHOOT;
        shootAnimC = Constants.BIG_GUY.MOVING_SHOOT_UP;
        standAnim = Constants.HUMAN_ON_PARACHUTE.FALL_IDLE;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.CUT;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.SHOOT;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.AUTO_AIM;
        walkAnim2 = Constants.BIG_GUY.RUN;
        fallAnim = Constants.BIG_GUY.FALL;
        spawnAnim = Constants.BIG_GUY.SPAWN;
        landAnim = Constants.BIG_GUY.LAND;
        idleAnim = Constants.BIG_GUY.IDLE;
    }

    /**
     * Called during construction through initAnimation; being final, subclasses cannot override
     * what runs there.
     */
    public final void startRunning() {
         animation.play(Constants.BIG_GUY.RUN, false,-1);
         velocity.x = movementSpeed;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String event) {
        currentState.onAnimationEvent(trackIndex, time, event);
    }

    @Override
    public void onAnimStateComplete(int animID) {
        currentState.onAnimationComplete(animID);
    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        // A nested call while teardown is in progress returns at once instead of deallocating
        // twice.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void resetGameObject() {
        super.resetGameObject();
    }
}
