/*
 * Defines a swimming pistol enemy that patrols and attacks with a gun. The constructor sets type,
 * loads the class-wide CSV config once and overlays per-instance map stats. It then builds the
 * swim skeleton, collision box and shoot bone, assigns animation ids, fills the state map and
 * enters patrol (id 1). Each frame the current state updates before the animation advances and
 * bounds refit. Collisions and animation callbacks are forwarded to the current state, and
 * onAttackEvent fills bulletData from the shoot bone and the current rotation.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.common.StateSwimPatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieFire;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieKnockBack;
import com.taltavik.newgameproject.enemies.humanCommon.states.commonLand.StateDieSlow;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyPistolGunRunSmallGuySwimming extends Enemy {

    /**
     * Shared by every instance. loadConfig creates it lazily, and _deallocateStatic or _initStatic
     * null it so it is read again.
     */
    public static ConfigrationAttributes config = null;
    /**
     * True only while the super deallocation runs, making nested calls return early.
     */
    public boolean deallocating  = false;

    public EnemyPistolGunRunSmallGuySwimming(EntityMapInfo enemyInfo, int type){
        super(338, enemyInfo);
        // Set first because initAnimation picks the cyborg skeleton when type is 1.
        this.type = type;
        // Must precede loadStats, which falls back to config values.
        loadConfig();
        knockbackVelocity = new Point();
        // Fills hitSpeed, fallSpeedScale and speedScale, which initAnimation reads next.
        loadStats(enemyInfo.attributes);
        isHuman  = true;
        isShielded = true;
        initAnimation();
        applyConstants();
        initFromAttributes(config);
        initStates();
        // Patrol (id 1) is both the start state and dieState. enter() runs once before any update.
        dieState = 1;
        currentState = (EnemyState) stateMap.get(1);
        currentState.enter();
    }

    /**
     * State ids: 1 patrol, 2 attack (also spawnState), 3 hurt (recoverState), 6 die (deathState),
     * and 12 to 15 for the fire, shock, knockback and slow deaths.
     */
    private void initStates(){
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



    /**
     * Reads the CSV only while no config is loaded.
     */
    public static void loadConfig(){
        if(config != null)
            return;
        String file = "Configs/GameObjects/enemies/humanSwimming/smallGuy/EnemyPistolGunRunSmallGuySwimming.csv";
        config = new ConfigrationAttributes(file);
    }

    /**
     * Each stat prefers the map attribute, parsed from its string, over the config default. A
     * non-numeric value throws. dieVelocityX, dieVelocityY and dieBlinkTime are stored in
     * hitSpeed, fallSpeedScale and speedScale.
     */
    private void loadStats(DictionaryKeyValue enemyInfo) {
        maxHP = currentHP = enemyInfo.containsKey("HP") ? Float.parseFloat((String)enemyInfo.get("HP")) : config.hp;
        damage = enemyInfo.containsKey("damage") ? Float.parseFloat((String)enemyInfo.get("damage")) : config.damage;
        movementSpeed = enemyInfo.containsKey("speed") ? Float.parseFloat((String)enemyInfo.get("speed")) : config.speed;
        gravity = enemyInfo.containsKey("gravity") ? Float.parseFloat((String)enemyInfo.get("gravity")) : config.gravity;
        maxVelocityY = enemyInfo.containsKey("maxDownwardVelocity") ? Float.parseFloat((String)enemyInfo.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        hitSpeed = enemyInfo.containsKey("dieVelocityX") ? Float.parseFloat((String)enemyInfo.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = enemyInfo.containsKey("dieVelocityY") ? Float.parseFloat((String)enemyInfo.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = enemyInfo.containsKey("dieBlinkTime") ? Float.parseFloat((String)enemyInfo.get("dieBlinkTime")) : config.dieBlinkTime;
        // Needs two dash-separated numbers since ranges[1] is read. For example "250-400" gives a
        // random range between 250 and 400.
        String[] ranges = Utility.splitString( (enemyInfo.containsKey("rangeDistance") ? (String)enemyInfo.get("rangeDistance") : config.gunBoss_rangeDistance) , "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(ranges[0]), Float.parseFloat(ranges[1]));
        // Parsed as integers, so a decimal string throws.
        standloop = enemyInfo.containsKey("standLoop") ? Integer.parseInt((String)enemyInfo.get("standLoop")) : config.standLoop;
        attackloop = enemyInfo.containsKey("attackLoop") ? Integer.parseInt((String)enemyInfo.get("attackLoop")) : config.attackLoop;
        jumpSpeedX = enemyInfo.containsKey("jumpSpeed") ? Integer.parseInt((String)enemyInfo.get("jumpSpeed")) : config.jumpSpeed;
    }

    /**
     * Collision and bone lookups bind to the skeleton chosen here, so they follow its creation.
     */
    private void initAnimation(){
        if(type == 1){
            BitmapCacher.loadSmallGuyCyborgSwim();
            animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborgSwim);
        }
        else{
            BitmapCacher.loadSmallGuySwim();
            animation = new SkeletonAnimation(this,BitmapCacher.smallGuySwim);
        }
        knockbackVelocity.x = hitSpeed;
        knockbackVelocity.y = fallSpeedScale;
        // Uses dieBlinkTime, stored in speedScale.
        flickerTimer = new Timer(speedScale);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayerName("enemyLayer");
        cacheWeaponBone();
        initShootBone();
    }

    // Bullets are spawned from the "shoot" bone of the skeleton.
    private void initShootBone(){
        // Spine's findBone returns null for a missing name, and onAttackEvent reads headBone
        // directly.
        headBone = animation.skeleton.skeleton.findBone("shoot");
    }

    /**
     * Releases and clears the shared config, so the next constructor reloads it.
     */
    public static void _deallocateStatic(){
        if(config != null)
            config.release();
        config = null;
    }
    /**
     * Drops the reference without calling release.
     */
    public static void _initStatic(){
        config = null;
    }

    @Override
    public void handleCollision(GameObject go){
        currentState.onCollide(go);
    }
    /**
     * Fills bulletData with the shoot bone's world position, a direction of (movingDirection * cos
     * r, -sin r) for rotation r, this enemy's scale and damage, and a draw order one above this
     * enemy.
     */
    @Override
    public void onAttackEvent(){
        float tipX = headBone.getWorldX();
        float tipY = headBone.getWorldY();
        float shootAngle = rotation;

        // Example: rotation 20 gives a sprite angle of -20 when movingDirection is -1, and -160
        // for any other value.
        if(movingDirection == -1) shootAngle = -shootAngle;
        else shootAngle -= 180;

        float angle = rotation;
        float gX1 = Utility.cosDeg(angle);
        float gY1 = -Utility.sinDeg(angle);
        bulletData.set(tipX,tipY,movingDirection*gX1,gY1, getScaleX(), getScaleY(),shootAngle,damage,false, drawOrder + 1);
        bulletData.owner = this;

    }
    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch,Point cameraCoordinates){
        EnemyUtils.draw(this,polygonSpriteBatch,cameraCoordinates);
    }
    @Override
    public void updateEnemy(){
        // State first, then the animation, then the bounds refit to the new pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }
    /**
     * Hurt, shoot and death ids come from the small-guy set, stand and attack ids from the
     * parachute pistol set, and movement ids from the swimming pistol set.
     */
    public void applyConstants(){
        this.stunAnim = Constants.SMALL_GUY.stun;
        this.deathAnim2 = Constants.SMALL_GUY.death2;
        this.knockbackAnim = Constants.SMALL_GUY.knockback;
        this.hitAnimA = Constants.SMALL_GUY.hitA;
        this.landAnim3 = Constants.SMALL_GUY.land3;
        this.shootAnimA = Constants.SMALL_GUY.shootA;
        this.shootAnimB = Constants.SMALL_GUY.shootB;
        this.shootAnimC = Constants.SMALL_GUY.shootC;

        this.standAnim = Constants.HUMAN_ON_PARACHUTE.pistolStand;
        this.attackAnim1 = Constants.HUMAN_ON_PARACHUTE.pistolAttack1;
        this.attackAnim2 = Constants.HUMAN_ON_PARACHUTE.pistolAttack2;
        this.attackAnim3 = Constants.HUMAN_ON_PARACHUTE.pistolAttack3;

        this.walkAnim2 = Constants.HUMAN_SWIMING.pistolWalk;
        this.idleAnim = Constants.HUMAN_SWIMING.pistolIdle;
        this.fallAnim = Constants.HUMAN_SWIMING.pistolFall;
        this.spawnAnim = Constants.HUMAN_SWIMING.pistolSpawn;
        this.landAnim = Constants.HUMAN_SWIMING.pistolLand;
        // Overwrites the small-guy stun assigned above, so the swimming stun is the one kept.
        this.stunAnim = Constants.HUMAN_SWIMING.stun;

    }
    @Override
    public void onCustomAnimEvent(int animType,float trackTime,String eventName){
        currentState.onAnimationEvent(animType,trackTime,eventName);
    }
    @Override
    public void onAnimStateComplete(int animType){
        currentState.onAnimationComplete(animType);
    }
    // Guards against re-entrant deallocation.
    @Override
    public void _deallocateClass(){
        // The flag is cleared after the super call, so a later, non-nested call runs in full.
        if(deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }
    @Override
    public void resetGameObject(){
        super.resetGameObject();
    }
}
