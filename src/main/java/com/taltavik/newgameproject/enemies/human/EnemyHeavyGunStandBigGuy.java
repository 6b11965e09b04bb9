/*
 * Builds and runs a ground enemy that holds position and fires rifle bullets from a skeleton bone,
 * with hurt and several death states. The constructor fills stats from this instance's map
 * attributes, using a CSV config shared by every instance for any missing key. It then builds the
 * skeleton animation, collision box and bone handles, and finally the state map that starts in a
 * standing state. Each frame, updateEnemy lets the current state act, then flips and advances the
 * skeleton and refits the collision box. Animation events, completions and collisions are
 * forwarded to the current state.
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

public class EnemyHeavyGunStandBigGuy extends Enemy {

    /**
     * Loaded by loadConfig at most once while non-null and shared by all instances;
     * _deallocateStatic or _initStatic clears it, so the next constructor parses the CSV again.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Re-entrancy flag for _deallocateClass; it is true only while the base teardown is running.
     */
    public boolean disposing=false;

    public EnemyHeavyGunStandBigGuy(EntityMapInfo entityMapInfo,int enemyType)
    {
        super(28,entityMapInfo);
        type=enemyType;
        // Must come before loadAttributes, because every fallback there reads configAttributes.
        EnemyHeavyGunStandBigGuy.loadConfig();

        knockbackVelocity = new Point();
        // Must precede initAnimation, which reads standloop, movementSpeed, hitSpeed,
        // fallSpeedScale and speedScale as set here.
        loadAttributes(entityMapInfo.attributes);
        this.isHuman = true;
        initAnimation();
        loadConstants();

        // Runs only once stats, skeleton, bones and animation names are all in place.
        initFromAttributes(configAttributes);

        initStates();
        // Prepares the rifle bullet pool before any attack event can call RifleBullet.spawn.
        Bullet.initRifleBulletPool();
    }
    /**
     * Here the first three entries are keyed through the id fields rather than literals, so
     * changing one of those fields also moves its state's key.
     */
    private void initStates() {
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
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));

        // dieState holds 10, which maps to StateStand, so a new enemy begins standing.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    public static void loadConfig() {

        // Guard keeps the CSV from being parsed again while a shared copy exists.
        if (configAttributes != null)
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/human/bigGuy/EnemyHeavyGunStandBigGuy.csv");
    }

    /**
     * Each stat takes the map attribute when its key is present and the config value otherwise; a
     * present value must parse or a NumberFormatException is thrown. The die* keys fill hitSpeed,
     * fallSpeedScale and speedScale, which initAnimation uses for knockback velocity and flicker
     * timer length.
     */
    private void loadAttributes(DictionaryKeyValue<String,String> globalAttributes)
    {
        maxHP = globalAttributes.containsKey("HP") ? Float.parseFloat(globalAttributes.get("HP")) : configAttributes.hp;
        currentHP = maxHP;

        damage = globalAttributes.containsKey("damage") ? Float.parseFloat(globalAttributes.get("damage")) : configAttributes.damage;
        movementSpeed = globalAttributes.containsKey("speed") ? Float.parseFloat(globalAttributes.get("speed")) : configAttributes.speed;
        gravity = globalAttributes.containsKey("gravity") ? Float.parseFloat(globalAttributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = globalAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(globalAttributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        hitSpeed = globalAttributes.containsKey("dieVelocityX") ? Float.parseFloat(globalAttributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = globalAttributes.containsKey("dieVelocityY") ? Float.parseFloat(globalAttributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = globalAttributes.containsKey("dieBlinkTime") ? Float.parseFloat(globalAttributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // "min-max" range string
        String rangeDistance = globalAttributes.containsKey("rangeDistance") ? globalAttributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        // For example "80-120" gives "80" and "120", and range becomes a random float between
        // them. Because '-' is the separator, a negative bound cannot be expressed.
        String splittedString[] = Utility.splitString(rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(splittedString[0]), Float.parseFloat(splittedString[1]));

        // These four stats go through Integer.parseInt, so an override such as "1.5" throws where
        // a float stat would not.
        standloop = globalAttributes.containsKey("standLoop") ? Integer.parseInt(globalAttributes.get("standLoop")) : configAttributes.standLoop;
        attackloop = globalAttributes.containsKey("attackLoop") ? Integer.parseInt(globalAttributes.get("attackLoop")) : configAttributes.attackLoop;

        jumpSpeedX = globalAttributes.containsKey("jumpSpeed") ? Integer.parseInt(globalAttributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
        jumpSpeedY = globalAttributes.containsKey("jumpHeight") ? Integer.parseInt(globalAttributes.get("jumpHeight")) : configAttributes.jumpHeight;
    }

    private void initRotator() {
        // The bone named "rotator" must exist in the skeleton; the aim angle starts as its world
        // rotation, negated and normalized.
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }

    private void initAnimation()
    {
        // type 1 selects the cyborg skeleton data; any other value selects the normal one.
        if(type == 1){
            BitmapCacher.loadBigGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
        }else{
            BitmapCacher.loadBigGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
        }
        // This sets velocity.x to 0, but the next line sets it to movementSpeed, so after
        // construction velocity.x equals movementSpeed.
        setStandAnimation(false);

        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        // speedScale carries the dieBlinkTime value, so it sets the flicker timer's length.
        flickerTimer = new Timer(speedScale);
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
     * Both branches play STAND and stop horizontal motion. collapse=true calls play with false and
     * -1, while false passes true and standloop from loadAttributes, so standloop must be set
     * before this runs.
     */
    private void setStandAnimation(boolean collapse) {
        velocity.x = 0;
        if (collapse) {
            animation.play(Constants.BIG_GUY.STAND, false, -1);
        } else {
            animation.play(Constants.BIG_GUY.STAND, true, standloop);
        }
    }

    public static void _deallocateStatic() {
        // The null check makes a repeated call, or a call with no instance ever built, leave only
        // a null field.
        if (configAttributes != null)
            configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic()
    {
        // Only drops the reference, with no release call, unlike _deallocateStatic.
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        // Collision handling is left entirely to whichever state is current.
        currentState.onCollide(gameObject);
    }

    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();

        float y = headBone.getWorldY();
        float t_angle;

        // The direction is (cos, -sin) of the angle: at 180 degrees it is (-1, 0), and the
        // rotation passed is 180 - 180 = 0.
        t_angle = Utility.normalizeAngle(enemy.currentAngle);
        float comp1 = Utility.cosDeg(t_angle);
        float comp2 = -Utility.sinDeg(t_angle);
        this.bulletData.set(x, y, comp1, comp2, this.getScaleX(), this.getScaleY(), t_angle-180, damage, false, drawOrder + 1);
        bulletData.owner = this;
        // variant is set to 2 on every shot after set() runs, so each bullet spawned by this class
        // carries it.
        bulletData.variant = 2;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch ex, Point point) {
        EnemyUtils.draw(this,ex,point);
    }

    @Override
    public void updateEnemy() {
        // The state acts first so the flip, pose and bounds reflect its changes; bounds are refit
        // after advance so they match the new pose.
        currentState.update();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }


    /**
     * Stand and attack names come from HUMAN_ON_PARACHUTE and the rest from BIG_GUY. This runs
     * after initAnimation, so setStandAnimation names STAND directly and not through standAnim.
     */
    public void loadConstants() {
        stunAnim = Constants.BIG_GUY.STUN;
        deathAnim2 = Constants.BIG_GUY.DEATH_2;
        knockbackAnim = Constants.BIG_GUY.KNOCKBACK;
        hitAnimA = Constants.BIG_GUY.HIT_A;
        landAnim3 = Constants.BIG_GUY.LAND_3;
        hurtAnim = Constants.BIG_GUY.HURT;

        shootAnimA = Constants.BIG_GUY.SHOOT_A;
        shootAnimB = Constants.BIG_GUY.SHOOT_B;
        shootAnimC = Constants.BIG_GUY.SHOOT_C;
        standAnim = Constants.HUMAN_ON_PARACHUTE.BIG_GUY_STAND;

        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.BIG_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.BIG_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.BIG_GUY_ATTACK_3;

        walkAnim2 = Constants.BIG_GUY.WALK_2;
        idleAnim = Constants.BIG_GUY.IDLE;
        fallAnim = Constants.BIG_GUY.FALL;
        spawnAnim = Constants.BIG_GUY.SPAWN;
        landAnim = Constants.BIG_GUY.LAND;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float time, String eventName) {
        currentState.onAnimationEvent(trackIndex, time, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }

    @Override
    public void _deallocateClass() {
        // A nested call made during the base teardown returns at once; clearing the flag
        // afterwards lets a later call run again.
        if (disposing) {
            return;
        }

        disposing = true;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cam) {
        super.paintDebug(spriteBatch, cam);
        // Writes "true" or "false" at the enemy's position, depending on whether the player's
        // position is inside shootRange, with the last argument true unless facingDirection is 1.
        Bitmap.drawStringBetween(spriteBatch, "" + shootRange.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, facingDirection != 1), this.position, cam);
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
