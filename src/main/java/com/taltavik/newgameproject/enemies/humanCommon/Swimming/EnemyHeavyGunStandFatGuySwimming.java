/*
 * Builds and runs one swimming heavy-gun enemy that uses fat-guy art. Its behaviour comes from
 * swim and death states stored in stateMap under integer keys. The constructor loads the shared
 * config and land assets, reads per-instance values with config fallbacks, and builds the skeleton
 * and a skeleton-based box collision from them. It then sets animation names, creates the states
 * and enters key 4. Each frame, updateEnemy runs the current state, advances the skeleton and
 * refreshes the bounds. Animation events and completions go to the current state, collisions are
 * ignored, and an attack event fires a rifle bullet from the bone named shoot.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimDieShock;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimHurt;
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHeavyGunStandFatGuySwimming extends Enemy {

    /**
     * Shared by all instances; loaded by the first loadConfig call and released only by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * True only while _deallocateClass runs, so re-entry from the parent's teardown returns at
     * once.
     */
    public boolean deallocating = false;

    public EnemyHeavyGunStandFatGuySwimming(EntityMapInfo mapInfo, int type) {
        super(326, mapInfo);
        this.type = type;
        // Must run before readAttributes, which falls back on configAttributes for any key missing
        // from the map data.
        loadConfig();
        BitmapCacher.loadFatGuyLand();

        knockbackVelocity = new Point();
        // Must precede setupAnimation, which reads hitSpeed, fallSpeedScale and speedScale set
        // here.
        readAttributes(mapInfo.attributes);
        isHuman = true;
        isShielded = true;

        setupAnimation();
        loadConstants();
        initFromAttributes(EnemyHeavyGunStandFatGuySwimming.configAttributes);

        initStates();
        // start in the idle state
        dieState = 4;
        // Key 4 holds StateSwimIdle; dieState is set to the same key.
        currentState = (EnemyState)stateMap.get(4);
        currentState.enter();

        // Set up at construction, before any attack event can call RifleBullet.spawn.
        Bullet.initRifleBulletPool();
    }

    /**
     * The integer keys match the ids in dieState, spawnState, recoverState and deathState: 4 idle,
     * 2 attack (spawnState), 3 hurt (recoverState), 6 swim death (deathState), and 12 to 15 the
     * fire, knockback, shock and slow deaths. A repeated key replaces the earlier state.
     */
    private void initStates() {
        stateMap = new DictionaryKeyValue<Integer, EnemyState>();

        stateMap.put(4,         new StateSwimIdle(this));
        stateMap.put(2,         new StateSwimAttack(this));
        spawnState = 2;
        stateMap.put(3,         new StateSwimHurt(this));
        stateMap.put(6,         new StateSwimDie(this));

        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateSwimDieShock(this));
        stateMap.put(15, new StateDieSlow(this));

        recoverState =  3;
        deathState = 6;
    }


    /**
     * Loads once per class; after _deallocateStatic sets the field to null, the next construction
     * reloads the file.
     */
    public static void loadConfig() {
        if (EnemyHeavyGunStandFatGuySwimming.configAttributes != null)
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanSwimming/fatGuy/EnemyHeavyGunStandFatGuySwimming.csv");
    }

    /**
     * Each field takes the parsed map attribute when present and the config value otherwise. Bad
     * numeric text throws NumberFormatException. The die values are stored in differently named
     * fields: hitSpeed, fallSpeedScale and speedScale.
     */
    private void readAttributes(DictionaryKeyValue mapAttributes) {
        maxHP = currentHP  = mapAttributes.containsKey("HP") ? Float.parseFloat((String)mapAttributes.get("HP")) : configAttributes.hp;
        damage             = mapAttributes.containsKey("damage") ? Float.parseFloat((String)mapAttributes.get("damage")) : configAttributes.damage;
        movementSpeed      = mapAttributes.containsKey("speed") ? Float.parseFloat((String)mapAttributes.get("speed")) : configAttributes.speed;
        gravity            = mapAttributes.containsKey("gravity") ? Float.parseFloat((String)mapAttributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY       = mapAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String)mapAttributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;
        hitSpeed           = mapAttributes.containsKey("dieVelocityX") ? Float.parseFloat((String)mapAttributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale     = mapAttributes.containsKey("dieVelocityY") ? Float.parseFloat((String)mapAttributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale         = mapAttributes.containsKey("dieBlinkTime") ? Float.parseFloat((String)mapAttributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;
        // The range string must be two numbers joined by a hyphen; "200-400" gives this instance
        // one random range between 200 and 400.
        String rangeString = mapAttributes.containsKey("rangeDistance") ? (String)mapAttributes.get("rangeDistance") : configAttributes.gunBoss_rangeDistance;
        String[] v         = Utility.splitString(rangeString, "-");
        range              = PlatformService.randomFloatRange(Float.parseFloat(v[0]), Float.parseFloat(v[1]));
        standloop          = mapAttributes.containsKey("standLoop") ? Integer.parseInt((String) mapAttributes.get("standLoop")) : configAttributes.standLoop;
        attackloop         = mapAttributes.containsKey("attackLoop") ? Integer.parseInt((String) mapAttributes.get("attackLoop")) : configAttributes.attackLoop;
        // jumpSpeed is parsed as an integer, so text such as "2.5" throws instead of being read.
        jumpSpeedX           = mapAttributes.containsKey("jumpSpeed") ? Integer.parseInt((String) mapAttributes.get("jumpSpeed")) : configAttributes.jumpSpeed;
    }

    private void setupAnimation() {
        // Type 1 selects the cyborg skeleton, and every other value selects the standard one.
        if (type == 1) {
            BitmapCacher.loadFatGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborgSwim);
        } else {
            BitmapCacher.loadFatGuySwim();
            animation = new SkeletonAnimation( this, BitmapCacher.fatGuySwim);
        }

        // Knockback uses the die velocities, and the flicker timer runs for the die blink time.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;

        flickerTimer = new Timer(speedScale);

        // The collision is built from both the skeleton and this object, in every build.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        // Both bone lookups read the skeleton, so they need animation built first.
        cacheWeaponBone();
        loadShootBone();
    }

    private void loadShootBone() {
        // The skeleton needs a bone named shoot, since onAttackEvent reads headBone with no null
        // check.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }


    /**
     * Releases the shared config and clears it so the next loadConfig reads it again.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Clears the reference without calling release.
     */
    public static void _initStatic() {
        configAttributes = null;
    }

    /**
     * Left empty, so collisions never reach the current state.
     */
    @Override
    public void handleCollision(GameObject go) {
    }

    @Override
    public void onAttackEvent() {
        float sx = headBone.getWorldX();
        float sy = headBone.getWorldY();

        // With rotation 45 and movingDirection 1 the direction is (0.707, -0.707) and br is -135;
        // facing -1 flips the x part and br becomes -45.
        float r = rotation;
        float br = movingDirection == -1 ? -r : r - 180;
        float _cosA = Utility.cosDeg(r);
        float _sinA = -Utility.sinDeg(r);

        // The bullet is drawn one layer above this enemy.
        bulletData.set(sx, sy, _cosA * movingDirection, _sinA, getScaleX(), getScaleY(), br, damage, false, drawOrder + 1);
        bulletData.owner = this;
        RifleBullet.spawn(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateEnemy() {

        // The state runs first, then the pose advances, and the bounds update last so they match
        // the pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Fat-guy animations are combined with parachute and swimming names; stunAnim is set twice, so
     * the swimming stun is the value kept.
     */
    public void loadConstants() {
        stunAnim = Constants.FAT_GUY.STUN;
        deathAnim2 = Constants.FAT_GUY.DEATH_2;
        knockbackAnim = Constants.FAT_GUY.KNOCKBACK;
        hitAnimA = Constants.FAT_GUY.HIT_A;
        landAnim3 = Constants.FAT_GUY.LAND_3;
        shootAnimA = Constants.FAT_GUY.SHOOT_A;
        shootAnimB = Constants.FAT_GUY.SHOOT_B;
        shootAnimC = Constants.FAT_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;
        walkAnim2 = Constants.HUMAN_SWIMING.WALK_2;

        idleAnim = Constants.HUMAN_SWIMING.IDLE;
        fallAnim = Constants.HUMAN_SWIMING.FALL;
        spawnAnim = Constants.HUMAN_SWIMING.SPAWN;
        landAnim = Constants.HUMAN_SWIMING.LAND;
        stunAnim = Constants.HUMAN_SWIMING.STUN;

    }

    @Override
    public void onCustomAnimEvent(int eventID, float eventTime, String eventName) {
        // Animation events go to whichever state is active.
        currentState.onAnimationEvent(eventID,eventTime,eventName);
    }

    @Override
    public void onAnimStateComplete(int trackIndex) {
        currentState.onAnimationComplete(trackIndex);
    }


    @Override
    public void _deallocateClass() {
        // The flag is reset after the parent call, so a reused object can be deallocated again.
        if (deallocating) return;         //to prevent double de-allocation
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        // Uses only the parent reset.
        super.resetGameObject();
    }
}
