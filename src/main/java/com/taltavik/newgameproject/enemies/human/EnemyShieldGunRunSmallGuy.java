/*
 * Builds and runs a small-guy gunner that begins with a shielded state and animation set and later
 * swaps to a plain set. The constructor takes each stat from the entity's attributes or from a
 * static CSV config, and adds the shield HP on top of the base HP. It then builds the skeleton,
 * collision box and bones, fills an integer-keyed state map holding both sets, and enters the
 * shield patrol state. Each frame the current state acts before the skeleton advances and the
 * bounds are refit. Every finished animation goes first to onShieldGone, which can swap the
 * animation ids and state keys, and then to the current state.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldGone;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateShieldPatrol;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyShieldGunRunSmallGuy extends Enemy {

    /**
     * loadConfig must run before readConfigValues, which falls back on config. readConfigValues
     * must run before initAnimation, which copies hitSpeed, fallSpeedScale and speedScale into
     * knockbackVelocity and the flicker Timer. The skeleton and bones must exist before the states
     * are built.
     */
    public EnemyShieldGunRunSmallGuy(EntityMapInfo entityMapInfo, int subType) {
        super(14, entityMapInfo);
        // subType 1 selects the cyborg skeleton in initAnimation, and any other value selects the
        // normal one.
        this.type = subType;
        loadConfig();
        knockbackVelocity = new Point();
        readConfigValues(entityMapInfo.attributes);
        isHuman = true;
        initAnimation();
        loadConstants();
        initFromAttributes(config);
        initStates();
    }

    /**
     * Static, so one parsed config serves every instance until _deallocateStatic releases it.
     */
    public static ConfigrationAttributes config;
    private void initStates(){
        // dieState 19 and spawnState 18 point at StateShieldPatrol and StateShieldAttack.
        // onShieldGone later moves them to 7 and 8, the StatePatrol and StateAttack entries, which
        // is why both sets are stored.
        dieState = 19;
        spawnState = 18;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue();
        stateMap.put(7, new StatePatrol(this));
        stateMap.put(8, new StateAttack(this));
        stateMap.put(19, new StateShieldPatrol(this));
        stateMap.put(18, new StateShieldAttack(this));
        stateMap.put(20, new StateShieldGone(this));
        stateMap.put(9, new StateHurt(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(15, new StateDieSlow(this));
        // Starts in key 19, StateShieldPatrol, and enters it at once.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter(); // call enter() method to initialise parameters
        // in case entity not on screen/active screen
    }

    public static void loadConfig()
    {
        // Parses the file only on the first call; later instances reuse it.
        if(config!=null)return;

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyShieldGunRunSmallGuy.csv");
    }

    private void readConfigValues(DictionaryKeyValue attributes) {

        maxHP = (attributes.containsKey("HP"))?Float.parseFloat((String) attributes.get("HP")) : config.hp;
        // hpShield is kept in lowHealthMargin and added to the base HP. For example, HP 100 with
        // hpShield 40 gives maxHP and currentHP of 140, with 40 recorded as the margin.
        lowHealthMargin= (attributes.containsKey("hpShield"))?Float.parseFloat((String) attributes.get("hpShield")) : config.hpShield;
        maxHP+=lowHealthMargin;
        currentHP = maxHP;


        damage = (attributes.containsKey("damage"))?Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = (attributes.containsKey("speed"))?Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = (attributes.containsKey("gravity"))?Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = (attributes.containsKey("maxDownwardVelocity"))?Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        // The die velocity pair and the blink time are stored in hitSpeed, fallSpeedScale and
        // speedScale for use by initAnimation.
        hitSpeed = (attributes.containsKey("dieVelocityX"))?Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = (attributes.containsKey("dieVelocityY"))?Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = (attributes.containsKey("dieBlinkTime"))?Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;

        {
            // "min-max" pair
            String rangeDistance = (attributes.containsKey("rangeDistance")) ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
            // For example, "150-300" gives the bounds 150 and 300, and one random float between
            // them becomes this instance's range. Non-numeric parts throw NumberFormatException.
            String[] range = Utility.splitString(rangeDistance,"-");
            this.range = PlatformService.randomFloatRange(Float.parseFloat(range[0]), Float.parseFloat(range[1]));
        }
        // These four values are parsed as integers, so a fractional string such as "1.5" throws
        // NumberFormatException.
        standloop = (attributes.containsKey("standLoop"))?Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = (attributes.containsKey("attackLoop"))?Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;

        jumpSpeedY =(attributes.containsKey("jumpHeight"))? Integer.parseInt((String) attributes.get("jumpHeight")):config.jumpHeight;
        jumpSpeedX =(attributes.containsKey("jumpSpeed"))? Integer.parseInt((String) attributes.get("jumpSpeed")):config.jumpSpeed;


    }

    private void initRotator()
    {
        // Needs the skeleton from initAnimation. currentAngle starts as the bone's negated world
        // rotation, normalized.
        aimBone = animation.skeleton.skeleton.findBone("rotator");
        currentAngle = Utility.normalizeAngle(-aimBone.getWorldRotationX());
    }
    private void initAnimation() {
        if (type == 1) {
            BitmapCacher.loadSmallGuyCyborgLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
        } else {  //Normal Smallguy
            BitmapCacher.loadSmallGuyLand();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        }

        // Uses the die velocities read by readConfigValues, which must already have run.
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        flickerTimer = new Timer(speedScale);
        // The box follows the skeleton, so updateEnemy refits it after every advance.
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
     * Releases the shared config and nulls it so the next loadConfig reparses the file.
     */
    public static void _deallocateStatic()
    {
        if (config != null) config.release();
        config = null;
    }

    /**
     * Only drops the reference, so the next loadConfig reloads the file.
     */
    public static void _initStatic()
    {
        config = null;
    }
    @Override
    public void handleCollision(GameObject object)
    {
        // The current state decides how a hit is handled, so a collision during shield patrol can
        // act differently from one after the shield is gone.
        currentState.onCollide(object);
    }

    @Override
    public void onAttackEvent() {                                    // Spawn bullet
        // The bullet starts at the shoot bone's world position and aims by currentAngle, read
        // through the inherited enemy reference. The y component is negated. Angle 180 gives (-1,
        // 0) with sprite rotation 0, and angle 270 gives (0, 1) with rotation 90.
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float vX = Utility.cosDeg(angle);
        float vY = -Utility.sinDeg(angle);
        bulletData.set(x, y, vX, vY,
                getScaleX(), getScaleY(), angle - 180, damage, false, (drawOrder + 1));
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {
        EnemyUtils.draw(this, spriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        // The state acts first, then the skeleton advances, and the bounds are refit last so the
        // collision box matches the pose drawn this frame.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }
    /**
     * The walk, fall, spawn, land and idle ids start as their shield versions. jumpAnim2 is the id
     * that onShieldGone waits for before replacing them with the plain ones.
     */
    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        walkAnim2 = Constants.SMALL_GUY.SHIELD_WALK_2;
        fallAnim = Constants.SMALL_GUY.SHIELD_FALL;
        spawnAnim = Constants.SMALL_GUY.SHIELD_SPAWN;
        landAnim = Constants.SMALL_GUY.SHIELD_LAND;
        idleAnim = Constants.SMALL_GUY.SHIELD_IDLE;
        shieldAnim = Constants.SMALL_GUY.SHIELD;
        jumpAnim2=Constants.SMALL_GUY.JUMP_2;
    }
    // once this animation completes, switch to the animations and states without the shield
    public final void onShieldGone(int state)
    {
        // Called for every finished animation but acts only when it is jumpAnim2; running it again
        // just reassigns the same values.
        if(state==jumpAnim2)
        {
            walkAnim2 = Constants.SMALL_GUY.WALK_2;
            fallAnim = Constants.SMALL_GUY.FALL;
            spawnAnim = Constants.SMALL_GUY.SPAWN;
            landAnim = Constants.SMALL_GUY.LAND;
            idleAnim = Constants.SMALL_GUY.IDLE;
            // Written through the inherited enemy reference. 7 and 8 are the StatePatrol and
            // StateAttack keys registered in initStates.
            enemy.dieState=7;
            enemy.spawnState=8;
        }
    }

    @Override
    public void onCustomAnimEvent(int trackId, float value, String eventName) {
        currentState.onAnimationEvent(trackId, value, eventName);
    }

    @Override
    public void onAnimStateComplete(int state) {
        // onShieldGone runs before the state's handler. When jumpAnim2 is the animation that
        // finished, the handler already sees the plain animation ids and the new dieState and
        // spawnState.
        onShieldGone(state);
        currentState.onAnimationComplete(state);
    }


    /**
     * Guards _deallocateClass against re-entry. A nested call during super._deallocateClass
     * returns immediately, and the flag is cleared afterwards so a later call runs again.
     */
    public boolean isDeallocating = false;
    @Override
    public void _deallocateClass()
    {
        if (isDeallocating) return; else isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }


    @Override
    public void resetGameObject()
    {
        super.resetGameObject();
    }
}
