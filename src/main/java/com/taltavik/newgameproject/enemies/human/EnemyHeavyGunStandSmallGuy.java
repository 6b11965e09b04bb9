/*
 * Builds a stationary rifle enemy whose stats come from the entity's own map attributes, with a
 * CSV config as the fallback; that config is cached statically and shared by all instances.
 * Construction runs in a fixed order: it loads the config, reads the values, builds the skeleton
 * animation with its collision box and bones, fills the state map and enters the starting state,
 * and only then sets up the rifle bullet pool. Each frame's update, collision and animation
 * callback is then forwarded to currentState. onAttackEvent spawns a rifle bullet from the "shoot"
 * bone along a stored angle. A debug overlay shows whether the player falls inside shootRange.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunStandSmallGuy extends Enemy {


    /**
     * Shared by every instance. It is null until the first loadConfig, and null again after
     * _deallocateStatic or _initStatic.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * A type of 1 loads the cyborg skeleton, and any other value loads the normal one.
     */
    public EnemyHeavyGunStandSmallGuy(EntityMapInfo entityMapInfo, int type) {
        super(59, entityMapInfo);
        this.type = type;
        // The config must be loaded before readConfigValues uses it as a fallback.
        // readConfigValues in turn must run before initAnimation, which reads movementSpeed,
        // hitSpeed, fallSpeedScale, speedScale and standloop.
        loadConfig();
        knockbackVelocity = new Point();
        readConfigValues(entityMapInfo.attributes);
        isHuman = true;
        initAnimation();
        assignConstants();
        initFromAttributes(configAttributes);
        initStates();
        // The pool is set up last, after the starting state's enter call in initStates has already
        // run.
        Bullet.initRifleBulletPool();
    }
    private void initStates() {
        // The value in dieState (10) keys StateStand and is the starting state. spawnState (8)
        // keys StateAttack and recoverState (9) keys StateHurt, while deathState (11) and keys 12
        // to 15 hold the die variants.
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

        // The stand state is entered before any update or callback can reach currentState.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    public static void loadConfig() {
        // Later constructions skip the file read and reuse the cached attributes.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyHeavyGunStandSmallGuy.csv");
    }

    /**
     * Each key is taken from the entity's own attributes when present and parsed from its string;
     * otherwise the CSV default is used. Text that does not parse as a number throws
     * NumberFormatException. The die velocities go into hitSpeed and fallSpeedScale, and the blink
     * time goes into speedScale.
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

        // The string has the form low-high. For example, "150-300" yields a range drawn at random
        // between 150 and 300, different for each instance.
        String rangeString = attributes.containsKey("rangeDistance") ? (String) attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] array = Utility.splitString(rangeString, "-");

        range = PlatformService.randomFloatRange(Float.parseFloat(array[0]), Float.parseFloat(array[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt((String) attributes.get("standLoop")) : configAttributes.standLoop;

        // These four use Integer.parseInt, so a decimal map value such as "2.5" throws
        // NumberFormatException.
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt((String) attributes.get("attackLoop")) : configAttributes.attackLoop;
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt((String) attributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
        jumpSpeedY = attributes.containsKey("jumpHeight") ? Integer.parseInt((String) attributes.get("jumpHeight")) : configAttributes.jumpHeight;
    }

    private void initAimRotation() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        // The aim angle starts as the rotator bone's world rotation, negated and then normalized.
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }

        // velocity.x is set to zero inside playStandAnimation and then overwritten on the next
        // line, so it ends as movementSpeed.
        playStandAnimation(false);
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        // The flicker length comes from the dieBlinkTime value stored in speedScale.
        flickerTimer = new Timer(speedScale);

        // The collision box and the shoot and rotator bone lookups all need the skeleton built
        // above.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initAimRotation();
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Both branches zero horizontal velocity. The loop branch passes a count of -1, while the
     * other branch passes standloop with true as the second argument.
     */
    private void playStandAnimation(boolean loop) {
        velocity.x = 0;
        if (loop) {
            animation.play(Constants.SMALL_GUY.IDLE, false, -1);
        } else {
            animation.play(Constants.SMALL_GUY.IDLE, true, standloop);
        }
    }

    public static void _deallocateStatic() {
        // Releases and clears the shared config, so the next loadConfig reads the CSV again.
        if (configAttributes != null)
            configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        // Clears the reference without calling release.
        configAttributes = null;
    }
    @Override
    public void handleCollision(GameObject object) {
        // How the enemy responds to a collision is decided entirely by the current state.
        currentState.onCollide(object);
    }
    @Override
    public void onAttackEvent() {
        // The bullet starts at the shoot bone's world position and heads along (cos, -sin) of the
        // angle from enemy.currentAngle. For example, 180 degrees gives (-1, 0), and the rotation
        // passed is 180 - 180 = 0.
        float startPositionX = headBone.getWorldX();
        float startPositionY = headBone.getWorldY();
        float angleDegrees = Utility.normalizeAngle(enemy.currentAngle);
        float aimDirectionX = Utility.cosDeg(angleDegrees);
        float aimDirectionY = -Utility.sinDeg(angleDegrees);

        bulletData.set(startPositionX, startPositionY, aimDirectionX, aimDirectionY, getScaleX(), getScaleY(), angleDegrees - 180.0f, damage, false, drawOrder + 1);
        // Only owner is set on bulletData beyond set(), before RifleBullet.spawn reads it.
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, spriteBatch,cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // The state updates first so its facing and clip changes apply to this frame's flip and
        // advance. The collision bounds follow last so they match the advanced skeleton.
        currentState.update();

        animation.skeleton.skeleton.setFlipX(this.facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }

    public void assignConstants() {
        // Most slots take SMALL_GUY clips, but the stand and three attack slots come from
        // HUMAN_ON_PARACHUTE.
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hurtAnim = Constants.SMALL_GUY.HURT;
        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;
        standAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_STAND;

        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_3;
        walkAnim2 = Constants.SMALL_GUY.WALK_2;
        fallAnim = Constants.SMALL_GUY.FALL;
        spawnAnim = Constants.SMALL_GUY.SPAWN;
        landAnim = Constants.SMALL_GUY.LAND;
        idleAnim = Constants.SMALL_GUY.IDLE;
    }

    @Override
    public void onCustomAnimEvent(int evenTime, float currTime, String stringEvent) {
        // Animation events are forwarded to whichever state is current when they fire.
        currentState.onAnimationEvent(evenTime,currTime,stringEvent);
    }


    @Override
    public void onAnimStateComplete(int state) {
        // A completion reaches the state current at that moment, even if another state started the
        // clip.
        currentState.onAnimationComplete(state);
    }
    // guards against re-entrant deallocation
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // This blocks a nested call made while super._deallocateClass runs, and the flag is
        // cleared afterwards. If the super call throws, the flag stays true and every later call
        // returns at once.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // The base debug drawing runs first, and the range result is drawn over it.
        super.paintDebug(spriteBatch,cameraOffset);

        // shows whether the player is inside the shooting range
        Range range = shootRange;
        // The local named range hides the field range set in readConfigValues; it refers to
        // shootRange. The player is read through the static ViewGameplay.player.
        Point point = ViewGameplay.player.position;
        // The third argument to isInside is false only when facingDirection is 1, so -1 or any
        // other value passes true. Concatenating with an empty string turns the boolean into the
        // text "true" or "false", which is drawn at this enemy's position.
        Bitmap.drawStringBetween(spriteBatch, "" + (range.isInside(point.x, point.y, (this.facingDirection == 1) ? false : true)), this.position, cameraOffset);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
