/*
 * Builds and runs the small-guy variant of the swimming heavy-gun enemy, with behaviour split into
 * numbered state objects held in stateMap. One CSV config is parsed per class and shared, and
 * per-entity map attributes override it value by value. The overridden values then feed the
 * animation setup, so construction has a fixed order: config, overrides, skeleton and collision,
 * animation names, states. Every frame, and every collision or animation callback, is passed to
 * whichever state is current. Attack events fire rifle bullets from the skeleton's "shoot" bone.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunRunSmallGuySwimming extends Enemy {

    /**
     * Class-wide and null until loadConfig first runs; the static deallocate and init hooks null
     * it again.
     */
    public static ConfigrationAttributes configAttributes;


    /**
     * A type of 1 picks the cyborg skeleton, and any other value picks the plain one.
     * knockbackVelocity must exist and the overrides must be applied before initAnimation, which
     * copies hitSpeed and fallSpeedScale into that point and sizes the flicker timer from
     * speedScale.
     */
    public EnemyHeavyGunRunSmallGuySwimming(EntityMapInfo e, int type) {
        super(334, e);
        this.type = type;

        loadConfig();
        knockbackVelocity = new Point();
        // Per-entity attribute strings take precedence over the CSV defaults.
        applyConfigOverrides(e.attributes);

        isHuman = true;
        isShielded = true;
        initAnimation();
        loadConstants();

        initFromAttributes(configAttributes);

        //Init States
        initStates();


        dieState = 1;
        // Begins in state 1, the swim patrol. This only works after initStates has filled
        // stateMap.
        currentState = (EnemyState) stateMap.get(1);
        currentState.enter();
        // The rifle bullet pool is prepared before onAttackEvent can call RifleBullet.spawn.
        Bullet.initRifleBulletPool();

    }

    /**
     * The state ids are 1 patrol, 2 attack, 3 hurt and 6 die, with 12 to 15 for the fire, shock,
     * knockback and slow deaths. spawnState, recoverState and deathState refer to 2, 3 and 6.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(1, new StateSwimPatrol(this));
        stateMap.put(2, new StateSwimAttack(this));
        spawnState = 2;


        stateMap.put(3, new StateSwimHurt(this));
        stateMap.put(6, new StateSwimDie(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        recoverState = 3;
        deathState = 6;
    }


    public boolean isDeallocating = false;

    /**
     * Reads the CSV only while nothing is cached, so every instance reuses one parse until
     * _deallocateStatic runs.
     */
    public static void loadConfig() {
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyHeavyGunRunSmallGuySwimming.csv");
    }

    /**
     * A key present in the overrides wins; otherwise the CSV value is used. Override text is
     * parsed with Float.parseFloat or Integer.parseInt, so non-numbers throw
     * NumberFormatException. A fraction such as "2.5" throws for standLoop, attackLoop and
     * jumpSpeed.
     */
    private void applyConfigOverrides(DictionaryKeyValue overrides) {
        maxHP = overrides.containsKey("HP") ? Float.parseFloat((String) overrides.get("HP")) : configAttributes.hp;
        currentHP = maxHP;
        damage = overrides.containsKey("damage") ? Float.parseFloat((String) overrides.get("damage")) : configAttributes.damage;
        movementSpeed = overrides.containsKey("speed") ? Float.parseFloat((String) overrides.get("speed")) : configAttributes.speed;
        gravity = overrides.containsKey("gravity") ? Float.parseFloat((String) overrides.get("gravity")) : configAttributes.gravity;
        maxVelocityY = overrides.containsKey("maxDownwardVelocity") ? Float.parseFloat((String)overrides.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        // hitSpeed, fallSpeedScale and speedScale receive the die velocities and blink time.
        // initAnimation later reuses them as knockback and flicker values.
        hitSpeed = overrides.containsKey("dieVelocityX") ? Float.parseFloat((String)overrides.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = overrides.containsKey("dieVelocityY") ? Float.parseFloat((String)overrides.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = overrides.containsKey("dieBlinkTime") ? Float.parseFloat((String)overrides.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // The range text holds two bounds split on "-". For example, "200-400" gives 200 and 400,
        // and randomFloatRange draws each enemy's own range from them.
        String rangeString = overrides.containsKey("rangeDistance") ? (String)overrides.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] rangeValues = Utility.splitString(rangeString, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeValues[0]), Float.parseFloat(rangeValues[1]));
        standloop = overrides.containsKey("standLoop") ? Integer.parseInt((String)overrides.get("standLoop")) : configAttributes.standLoop;
        attackloop = overrides.containsKey("attackLoop") ? Integer.parseInt((String)overrides.get("attackLoop")) : configAttributes.attackLoop;
        jumpSpeedX = overrides.containsKey("jumpSpeed") ? Integer.parseInt((String)overrides.get("jumpSpeed")) : configAttributes.jumpSpeed;
    }


    /**
     * Releases the shared config and sets it to null, so the next instance parses the CSV afresh.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    /**
     * Clears the reference without calling release.
     */
    public static void _initStatic() {
        configAttributes = null;
    }



    /**
     * Depends on applyConfigOverrides having set the knockback and blink fields. The collision box
     * follows the skeleton, and the bone named "shoot" becomes the bullet origin.
     */
    private void initAnimation() {

        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborgSwim);
        } else {
            BitmapCacher.loadSmallGuySwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuySwim);
        }
        this.knockbackVelocity.x = hitSpeed;
        this.knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
    }

    private void initShootBone() {
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * The state logic runs before the animation advances. The collision bounds are refreshed last
     * so they match this frame's pose.
     */
    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }


    @Override
    public void onAttackEvent() {
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();

        // bullet sprite angle depends on the facing direction
        float angle = rotation;
        if (movingDirection == -1) {
            angle = -rotation;
        } else angle = rotation - 180;
        float vX = Utility.cosDeg(rotation);
        float vY = -Utility.sinDeg(rotation);

        bulletData.set(x, y, vX * movingDirection, vY, getScaleX(), getScaleY(), angle, damage, false, drawOrder + 1);
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPos) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraDrawPos);

    }

    /**
     * Names come from the small-guy, parachute and swimming groups in Constants.
     */
    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT;
        landAnim3 = Constants.SMALL_GUY.LAND;
        shootAnimA = Constants.SMALL_GUY.SHOOT_1;
        shootAnimB = Constants.SMALL_GUY.SHOOT_2;
        shootAnimC = Constants.SMALL_GUY.SHOOT_3;

        standAnim = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.SMALL_GUY_ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.SMALL_GUY_WALK;
        idleAnim = Constants.HUMAN_SWIMING.SMALL_GUY_IDLE;
        fallAnim = Constants.HUMAN_SWIMING.SMALL_GUY_FALL;
        spawnAnim = Constants.HUMAN_SWIMING.SMALL_GUY_SPAWN;
        landAnim = Constants.HUMAN_SWIMING.SMALL_GUY_LAND;
        // Because stunAnim is assigned a second time here, the small-guy stun from the top is
        // replaced and the swimming stun remains.
        stunAnim = Constants.HUMAN_SWIMING.STUN;
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float timeDifference, String eventName) {
        currentState.onAnimationEvent(trackIndex, timeDifference, eventName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }


    /**
     * A nested call that arrives while super._deallocateClass() is still running finds the flag
     * set and returns. The flag is cleared after the base cleanup finishes, so a later
     * deallocation goes through.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }


    /**
     * Adds nothing beyond the base reset.
     */
    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
