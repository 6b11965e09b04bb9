/*
 * Builds and runs a stationary small-guy gunner enemy. The constructor takes each stat from the
 * entity's attributes or, when absent, from a CSV config shared by every instance. It then builds
 * the Spine skeleton animation and collision box, caches the shoot and rotator bones, fills an
 * integer-keyed state map and enters the stand state. Each frame updateEnemy lets the current
 * state act, then flips and advances the skeleton and refits the collision bounds. Animation
 * events and completions go to the current state, and the attack event fills bulletData from the
 * shoot bone and the aim angle.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateStand;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyPistolGunStandSmallGuy extends Enemy {

    /**
     * The call order matters. Config must be loaded before readConfigValues falls back on it.
     * readConfigValues must run before initAnimation, which copies movementSpeed, hitSpeed,
     * fallSpeedScale, speedScale and standloop into velocities, the timer and the stand animation.
     * The skeleton must exist before the states are built and entered.
     */
    public EnemyPistolGunStandSmallGuy(EntityMapInfo entityMapInfo, int subType) {
        super(6001, entityMapInfo);
        // subType chooses the skin in initAnimation: 1 loads the cyborg skeleton, and any other
        // value loads the normal one.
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
        // dieState holds 10, the key StateStand is stored under, so the enemy starts standing.
        // spawnState 8 is StateAttack, recoverState 9 is StateHurt and deathState 11 is
        // StateDieNormal.
        dieState = 10;
        spawnState = 8;
        recoverState = 9;
        deathState = 11;

        stateMap = new DictionaryKeyValue();
        stateMap.put(dieState, new StateStand(this));
        stateMap.put(spawnState, new StateAttack(this));
        stateMap.put(recoverState, new StateHurt(this));
        // Keys 12 to 15 hold the fire, shock, knockback and slow death variants; key 11 is filled
        // just below.
        stateMap.put(12, new StateDieFire(this));
        stateMap.put(13, new StateDieShock(this));
        stateMap.put(14, new StateDieKnockBack(this));
        stateMap.put(11, new StateDieNormal(this));
        stateMap.put(15, new StateDieSlow(this));
        // Looks up the starting state through dieState, key 10, which is StateStand.
        currentState = (EnemyState) stateMap.get(dieState);
        currentState.enter(); // call enter() method to initialise parameters
        // in case entity not on screen/active screen
    }

    public static void loadConfig()
    {
        // Parses the file only on the first call; later instances reuse it until _deallocateStatic
        // nulls it.
        if(config!=null)return;

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/human/smallGuy/EnemyPistolGunStandSmallGuy.csv");
    }

    /**
     * A value present in the attributes but not numeric makes Float.parseFloat or Integer.parseInt
     * throw NumberFormatException, which aborts construction.
     */
    private void readConfigValues(DictionaryKeyValue attributes) {

        maxHP = (attributes.containsKey("HP"))?Float.parseFloat((String) attributes.get("HP")) : config.hp;
        currentHP = maxHP;

        damage = (attributes.containsKey("damage"))?Float.parseFloat((String) attributes.get("damage")) : config.damage;
        movementSpeed = (attributes.containsKey("speed"))?Float.parseFloat((String) attributes.get("speed")) : config.speed;
        gravity = (attributes.containsKey("gravity"))?Float.parseFloat((String) attributes.get("gravity")) : config.gravity;
        maxVelocityY = (attributes.containsKey("maxDownwardVelocity"))?Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;

        // The die velocity pair and the blink time are stored in hitSpeed, fallSpeedScale and
        // speedScale. initAnimation then turns them into knockbackVelocity and the flicker Timer.
        hitSpeed = (attributes.containsKey("dieVelocityX"))?Float.parseFloat((String) attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = (attributes.containsKey("dieVelocityY"))?Float.parseFloat((String) attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = (attributes.containsKey("dieBlinkTime"))?Float.parseFloat((String) attributes.get("dieBlinkTime")) : config.dieBlinkTime;

        {
            // "min-max" pair
            String rangeDistance = (attributes.containsKey("rangeDistance")) ? (String) attributes.get("rangeDistance") : config.gunBoss_rangeDistance;
            // For example, "200-400" yields the bounds 200 and 400. The range is one random float
            // drawn between them once per instance, so two enemies with the same setting can get
            // different ranges.
            String[] range = Utility.splitString(rangeDistance,"-");
            this.range = PlatformService.randomFloatRange(Float.parseFloat(range[0]), Float.parseFloat(range[1]));
        }
        // Loop counts and jump values are parsed as integers, so a value like "2.5" throws
        // NumberFormatException here.
        standloop = (attributes.containsKey("standLoop"))?Integer.parseInt((String) attributes.get("standLoop")) : config.standLoop;
        attackloop = (attributes.containsKey("attackLoop"))?Integer.parseInt((String) attributes.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = (attributes.containsKey("jumpSpeed"))?Integer.parseInt((String) attributes.get("jumpSpeed")) : config.jumpSpeed;
        jumpSpeedY = (attributes.containsKey("jumpHeight"))?Integer.parseInt((String) attributes.get("jumpHeight")) : config.jumpHeight;
    }

    private void initRotator()
    {
        // Needs the skeleton from initAnimation. currentAngle starts as the bone's negated world
        // rotation, put through Utility.normalizeAngle.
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

        // playStandAnimation sets velocity.x to 0, and the next line overwrites it with
        // movementSpeed. The enemy therefore finishes construction with velocity.x equal to
        // movementSpeed.
        playStandAnimation(false);
        velocity.x = movementSpeed;
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        // The timer's length is the dieBlinkTime value stored in speedScale.
        flickerTimer = new Timer(speedScale);
        // The box is built from the skeleton, so updateEnemy refits it after each animation
        // advance.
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
     * With reset true, STAND is played with false and a count of -1. With reset false, it is
     * played with true and standloop, the loop count read from attributes or config.
     */
    private void playStandAnimation(boolean reset) {
        velocity.x = 0;
        if (reset) {
            animation.play(Constants.SMALL_GUY.STAND, false, -1);
        } else {
            animation.play(Constants.SMALL_GUY.STAND, true, standloop);
        }
    }
    /**
     * Releasing and nulling the config makes the next loadConfig read the file again.
     */
    public static void _deallocateStatic()
    {
        if (config != null) config.release();
        config = null;
    }

    /**
     * Only drops the reference without releasing it, so the next loadConfig reparses the file.
     */
    public static void _initStatic()
    {
        config = null;
    }
    @Override
    public void handleCollision(GameObject object)
    {
        // Hits are handled by whichever state is current, so the same collision can act
        // differently while standing, hurt or dying.
        currentState.onCollide(object);
    }

    @Override
    public void onAttackEvent() {                                    // Spawn bullet
        // The bullet starts at the shoot bone's world position and aims by currentAngle, read
        // through the inherited enemy reference. The direction is the angle's unit vector with y
        // negated. Angle 0 gives (1, 0) with sprite rotation -180, and angle 90 gives (0, -1) with
        // rotation -90.
        float x = headBone.getWorldX();
        float y = headBone.getWorldY();
        float angle = Utility.normalizeAngle(enemy.currentAngle);
        float vX = Utility.cosDeg(angle);
        float vY = -Utility.sinDeg(angle);
        // drawOrder + 1 draws the bullet one layer above this enemy.
        bulletData.set(x, y, vX, vY,
                getScaleX(), getScaleY(), angle - 180, damage, false, (drawOrder + 1));
        // Records this enemy as the bullet's owner.
        bulletData.owner = this;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {
        EnemyUtils.draw(this, spriteBatch, cameraOffset);
    }

    @Override
    public void updateEnemy() {
        currentState.update();
        // Mirrors the skeleton whenever facingDirection is -1. This happens before advance, so the
        // new pose is computed already flipped, and the bounds are refit last so the box matches
        // that pose.
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }
    /**
     * The stand and attack animation ids come from HUMAN_ON_PARACHUTE; all the other ids come from
     * SMALL_GUY.
     */
    public void loadConstants() {
        stunAnim = Constants.SMALL_GUY.STUN;
        deathAnim2 = Constants.SMALL_GUY.DEATH_2;
        knockbackAnim = Constants.SMALL_GUY.KNOCKBACK;
        hitAnimA = Constants.SMALL_GUY.HIT_A;
        landAnim3 = Constants.SMALL_GUY.LAND_3;
        hurtAnim = Constants.SMALL_GUY.HURT;

        shootAnimA = Constants.SMALL_GUY.SHOOT_A;
        shootAnimB = Constants.SMALL_GUY.SHOOT_B;
        shootAnimC = Constants.SMALL_GUY.SHOOT_C;

        standAnim = Constants.HUMAN_ON_PARACHUTE.STAND;
        attackAnim1 = Constants.HUMAN_ON_PARACHUTE.ATTACK_1;
        attackAnim2 = Constants.HUMAN_ON_PARACHUTE.ATTACK_2;
        attackAnim3 = Constants.HUMAN_ON_PARACHUTE.ATTACK_3;

        walkAnim2 = Constants.SMALL_GUY.WALK_2;
        fallAnim = Constants.SMALL_GUY.FALL;
        spawnAnim = Constants.SMALL_GUY.SPAWN;
        landAnim = Constants.SMALL_GUY.LAND;
        idleAnim = Constants.SMALL_GUY.IDLE;
    }

    @Override
    public void onCustomAnimEvent(int trackId, float value, String eventName) {
        currentState.onAnimationEvent(trackId, value, eventName);


    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }


    /**
     * Guards _deallocateClass against re-entry. A nested call made during super._deallocateClass
     * returns at once, and the flag is cleared afterwards so a later call runs again.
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
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        super.paintDebug(spriteBatch, cameraOffset);

        // Debug overlay that prints "true" or "false" for whether the player's position lies
        // inside shootRange. The third argument is true whenever facingDirection is anything but
        // 1.
        Enemy.Range r = shootRange;
        boolean isPlayerInRange = r.isInside(ViewGameplay.player.position.x, ViewGameplay.player.position.y, (facingDirection == 1)?false:true);
        String s = ""+isPlayerInRange;
        Bitmap.drawStringBetween(spriteBatch,s,this.position, cameraOffset);
    }

    @Override
    public void resetGameObject()
    {
        super.resetGameObject();
    }
}
