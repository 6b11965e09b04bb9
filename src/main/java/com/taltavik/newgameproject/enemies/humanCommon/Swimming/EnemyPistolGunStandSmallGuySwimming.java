/*
 * Builds a swimming pistol enemy. The constructor loads the shared CSV config once, applies
 * per-instance map overrides over it, picks and wires a Spine skeleton, and registers swim and
 * death states keyed by integer id before entering idle (4). From then on, every frame, animation
 * callback and collision is forwarded to currentState. The states hold the behaviour; this class
 * only supplies bones, animation ids and bullet parameters. The static config is shared by all
 * instances until _deallocateStatic releases it.
 */
package com.taltavik.newgameproject.enemies.humanCommon.Swimming;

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
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyPistolGunStandSmallGuySwimming extends Enemy {

    /**
     * Shared by every instance. It is null until the first loadConfig and again after
     * _deallocateStatic or _initStatic.
     */
    public static ConfigrationAttributes configAttributes;
    public EnemyPistolGunStandSmallGuySwimming(EntityMapInfo entityMapInfo,int type) {
        super(339, entityMapInfo);
        this.type = type;
        // Must run before loadOverrides and initFromAttributes, because both read configAttributes
        // as the fallback source.
        loadConfig();
        BitmapCacher.loadSmallGuyLand();
        // Created before initAnimation, which writes its x and y. Without it that write would
        // throw a NullPointerException.
        this.knockbackVelocity = new Point();
        // Runs before initAnimation because initAnimation copies hitSpeed, fallSpeedScale and
        // speedScale into knockbackVelocity and the flicker timer.
        loadOverrides(entityMapInfo.attributes);
        isHuman = true;
        isShielded = true;
        initAnimation();
        loadConstants();
        initFromAttributes(configAttributes);
        initStates();
        // The die state key points at idle (4), so states that request enemy.dieState land back in
        // StateSwimIdle.
        dieState = 4;
        currentState = (EnemyState) stateMap.get(4);

        // enter runs by hand here because the first state is assigned directly rather than through
        // requestState.
        currentState.enter();
    }

    private void initStates() {
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(4, new StateSwimIdle(this));
        stateMap.put(2, new StateSwimAttack(this));

        // Spawn maps to the attack state (2), so anything requesting enemy.spawnState starts
        // shooting.
        spawnState = 2;
        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        // Hurt (3) is the recovery target and StateSwimDie (6) is the normal death. Fire,
        // knockback, shock and slow deaths have their own keys, 12 to 15.
        recoverState = 3;
        deathState = 6;
    }

    public static void loadConfig() {
        // Loads once per process. Later constructors reuse the parsed CSV until _deallocateStatic
        // clears it.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyPistolGunStandSmallGuySwimming.csv");
    }

    // Map attributes override the values from the config file.
    private void loadOverrides(DictionaryKeyValue<String, String> attributes) {
        // A map value that is present but not numeric throws NumberFormatException from
        // Float.parseFloat. It does not fall back to the config.
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : configAttributes.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat(attributes.get("damage")) : configAttributes.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : configAttributes.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat(attributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(attributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        hitSpeed = attributes.containsKey("dieVelocityX") ? Float.parseFloat(attributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = attributes.containsKey("dieVelocityY") ? Float.parseFloat(attributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat(attributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // The range is written as "min-max" and split on "-". For example, "300-500" yields the
        // tokens 300 and 500. A value with fewer than two tokens would fail at tokens[1].
        String[] tokens = Utility.splitString(attributes.containsKey("rangeDistance") ? attributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance, "-");
        // A new random range is drawn per instance, so two enemies with the same settings can
        // start attacking at different distances.
        this.range = PlatformService.randomFloatRange(Float.parseFloat(tokens[0]), Float.parseFloat(tokens[1]));
        standloop = attributes.containsKey("standLoop") ? Integer.parseInt(attributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = attributes.containsKey("attackLoop") ? Integer.parseInt(attributes.get("attackLoop")) : configAttributes.attackLoop;
        // The jumpSpeed override must be integer text, because Integer.parseInt rejects a value
        // such as "2.5".
        jumpSpeedX = attributes.containsKey("jumpSpeed") ? Integer.parseInt(attributes.get("jumpSpeed")) : configAttributes.jumpSpeed;

    }
    private void initRootBone(){
        aimBone = animation.skeleton.skeleton.findBone("root");

    }

    private void initAnimation() {

        // Type 1 selects the cyborg swim skeleton. Any other value uses the regular one.
        if(type == 1) {
            BitmapCacher.loadSmallGuyCyborgSwim();
            this.animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborgSwim);
        } else {
            BitmapCacher.loadSmallGuySwim();
            this.animation = new SkeletonAnimation(this, BitmapCacher.smallGuySwim);
        }

        // These values come from loadOverrides, which is why the constructor calls it first.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // Collision bounds are built from the skeleton just created, so this must follow the
        // animation setup.
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
        initRootBone();
    }
    private void initShootBone() {
        // headBone is taken from the "shoot" bone, and onAttackEvent uses its world position as
        // the muzzle.
        headBone = this.animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases the shared config and nulls it so that the next loadConfig parses the CSV again.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.release();

        configAttributes = null;
    }

    /**
     * Clears the reference without calling release.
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
        // The bullet origin is the shoot bone in world space, so it follows the current animation
        // pose.
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        // The sprite rotation depends on the moving direction. With rotation 30, moving left (-1)
        // gives -30, and any other direction gives 30 - 180 = -150.
        float rotationVal = rotation;
        if (movingDirection == -1) rotationVal = -rotationVal;
        else rotationVal = rotationVal - 180;
        // The direction comes from the raw rotation, not rotationVal. With rotation 30 this gives
        // (0.866, -0.5), and x is then multiplied by movingDirection.
        float xUnitVector = Utility.cosDeg(rotation);
        float yUnitVector = -Utility.sinDeg(rotation);
        // Only fills bulletData with position, direction, scale, rotation, damage and a draw order
        // one above the enemy. Nothing here spawns the bullet.
        bulletData.set(x, y, movingDirection * xUnitVector, yUnitVector, this.getScaleX(), this.getScaleY(), rotationVal, this.damage, false, this.drawOrder + 1);
        bulletData.owner = this;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this,polygonSpriteBatch,cameraOffset);
    }


    @Override
    public void updateEnemy() {
        // State logic runs first, then the skeleton advances, then the bounds are refreshed so
        // that collision matches the pose just advanced.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public void loadConstants() {

        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;
        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.WALK_2;
        idleAnim = Constants.HUMAN_SWIMING.IDLE;
        fallAnim = Constants.HUMAN_SWIMING.FALL;
        spawnAnim = Constants.HUMAN_SWIMING.SPAWN;
        landAnim = Constants.HUMAN_SWIMING.LAND;
        // stunAnim was already set from SMALL_GUY above. This later assignment is the value that
        // remains.
        stunAnim = Constants.HUMAN_SWIMING.STUN;

    }
    @Override
    public void onCustomAnimEvent(int trackId, float duration, String eventName) {
        // Spine events and completions go straight to the active state, so a state switch changes
        // how the same event is handled.
        currentState.onAnimationEvent(trackId, duration, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackId) {
        currentState.onAnimationComplete(trackId);
    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while releasing references.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        super.paintDebug(spriteBatch, cameraOffset);
        Enemy.Range range1 = shootRange;
        Point position = ViewGameplay.player.position;

        // Shows over the enemy whether the player is inside shootRange. The third argument passes
        // whether the enemy is not facing direction 1.
        Bitmap.drawStringBetween(spriteBatch, "" + range1.isInside(position.x, position.y, facingDirection != 1), this.position, cameraOffset);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
