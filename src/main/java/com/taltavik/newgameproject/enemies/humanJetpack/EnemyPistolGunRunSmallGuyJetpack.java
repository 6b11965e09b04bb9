/*
 * Builds a pistol-armed jetpack enemy and hands its behaviour to a state machine: updates,
 * collisions, animation events and animation completions all go to currentState. The constructor
 * loads a class-wide CSV config once and overlays the entity's own map attributes. It then builds
 * the skeleton, collision box, and the shoot and rotator bones before filling the animation slots
 * and building the states. onAttackEvent fills bulletData from the shoot bone's world position and
 * an aim angle.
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

public class EnemyPistolGunRunSmallGuyJetpack extends Enemy {

    /**
     * Shared by all instances of this class; loaded by the first constructor or an outside call to
     * loadConfigs, and released by _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;

    /**
     * Guard that stops _deallocateClass from re-entering itself.
     */
    public boolean deallocating = false;

    /**
     * applyConfig runs after loadConfigs because it falls back to configAttributes, and before
     * initEnemy, which turns hitSpeed, fallSpeedScale and speedScale into the knockback velocity
     * and flicker timer length.
     */
    public EnemyPistolGunRunSmallGuyJetpack(EntityMapInfo eMapInfo, int type) {
        super(80, eMapInfo);
        this.type = type;
        loadConfigs();
        this.knockbackVelocity = new Point();
        applyConfig(eMapInfo.attributes);
        isHuman = true;
        isShielded = true;

        initEnemy();
        assignAnimationIds();
        initFromAttributes(configAttributes);
        initStateMachine();
    }

    /**
     * States are stored under integer ids. Spawn uses the attack state, recovery the hurt state
     * and death the normal jetpack death, and the machine starts in the patrol state stored under
     * dieState, entering it immediately.
     */
    private void initStateMachine() {
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(126, new StateJetpackPatrol(this));
        stateMap.put(127, new StateJetpackAttack(this));
        stateMap.put(132, new StateJetpackDieNormal(this));
        stateMap.put(13, new StateDieShock(this));
        spawnState = 127;
        stateMap.put(128, new StateJetpackHurt(this));
        recoverState = 128;
        deathState = 132;
        dieState = 126;
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter();
    }

    /**
     * Public and static, so it can run ahead of construction; it does nothing once the config is
     * loaded.
     */
    public static void loadConfigs() {
        if (configAttributes != null) return;
        String filePath = "Configs/GameObjects/enemies/humanJetpack/smallGuy/EnemyPistolGunStandSmallGuyJetpack.csv";

        configAttributes = new ConfigrationAttributes(filePath);
    }

    /**
     * Per-entity attributes win over the CSV values; present strings are parsed, and a non-numeric
     * one throws.
     */
    private void applyConfig(DictionaryKeyValue eAttributes) {
        maxHP = currentHP = eAttributes.containsKey("HP") ? Float.parseFloat((String) eAttributes.get("HP")) : configAttributes.hp;
        damage = eAttributes.containsKey("damage") ? Float.parseFloat((String) eAttributes.get("damage")) : configAttributes.damage;
        movementSpeed = eAttributes.containsKey("speed") ? Float.parseFloat((String) eAttributes.get("speed")) : configAttributes.speed;
        gravity = eAttributes.containsKey("gravity") ? Float.parseFloat((String) eAttributes.get("gravity")) : configAttributes.gravity;
        maxVelocityY = eAttributes.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) eAttributes.get("maxDownwardVelocity")) : configAttributes.maxDownwardVelocity;

        hitSpeed = eAttributes.containsKey("dieVelocityX") ? Float.parseFloat((String) eAttributes.get("dieVelocityX")) : configAttributes.dieVelocityX;
        fallSpeedScale = eAttributes.containsKey("dieVelocityY") ? Float.parseFloat((String) eAttributes.get("dieVelocityY")) : configAttributes.dieVelocityY;
        speedScale = eAttributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) eAttributes.get("dieBlinkTime")) : configAttributes.dieBlinkTime;

        // The min-max string is split on the hyphen and each instance draws its own range between
        // the two numbers, such as anywhere from 200 to 300 for 200-300.
        String[] rangeStr = Utility.splitString(eAttributes.containsKey("rangeDistance") ? (String) eAttributes.get("rangeDistance") :  configAttributes.gunBoss_rangeDistance,"-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeStr[0]),Float.parseFloat(rangeStr[1]));

        standloop= eAttributes.containsKey("standLoop") ? Integer.parseInt((String) eAttributes.get("standLoop")) : configAttributes.standLoop;
        attackloop= eAttributes.containsKey("attackLoop") ? Integer.parseInt((String) eAttributes.get("attackLoop")) :  configAttributes.attackLoop;
    }

    /**
     * Stores the rotator bone's negated world rotation, normalized, as the aim angle. For a bone
     * at 30 degrees, currentAngle becomes -30 or its normalized equivalent. onAttackEvent then
     * gets dirX cos(-30), about 0.87, and dirY -sin(-30), which is 0.5, pointing along the bone.
     */
    private void alignRotator() {
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = aimBone.getWorldRotationX();
        currentAngle = Utility.normalizeAngle(-currentAngle);
    }

    /**
     * The skeleton must be built first, because the collision box and both bone lookups read
     * animation.skeleton.skeleton; this variant leaves velocity.x untouched here.
     */
    private void initEnemy() {
        // type 1 selects the cyborg skeleton; any other value uses the plain small-guy skeleton.
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {
            BitmapCacher.loadSmallGuyLand();
            this.animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }

        this.setJetpackAttachments();
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        this.cacheWeaponBone();
        initShootBone();
        alignRotator();

    }

    private void initShootBone() {
        // The shoot bone is kept in headBone and supplies the bullet spawn point.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    public static void _deallocateStatic() {
        // Releases the shared config and nulls it so the next loadConfigs reads the file again.
        if (configAttributes != null) configAttributes.release();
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
    public void onAttackEvent() {
        float x;
        float y;

        x = headBone.getWorldX();
        y = headBone.getWorldY();
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float dirX = Utility.cosDeg(angle);
        float dirY = -Utility.sinDeg(angle);

        bulletData.set(x, y, dirX, dirY, getScaleX(), getScaleY(), angle - 180, damage, false, drawOrder + 1);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch ex, Point cameraPoint) {
        EnemyUtils.draw(this, ex, cameraPoint);
    }


    @Override
    public void updateEnemy() {
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Stand and attack slots come from the parachute pistol set. Walk, idle, fall, spawn and land
     * reuse those animations, so they must be assigned after the fields they copy.
     */
    public void assignAnimationIds() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.pistolStand;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.pistolAttack1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.pistolAttack2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.pistolAttack3;
        walkAnim2 = standAnim;
        idleAnim = standAnim;
        fallAnim = attackAnim1;
        spawnAnim = attackAnim2;
        landAnim = attackAnim3;
    }


    @Override
    public void onCustomAnimEvent(int id, float trackTime, String event) {
        currentState.onAnimationEvent(id, trackTime, event);
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void _deallocateClass() {
        // A nested call during super._deallocateClass returns at once, and the flag is cleared so
        // a later call runs in full.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;

    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }
}
