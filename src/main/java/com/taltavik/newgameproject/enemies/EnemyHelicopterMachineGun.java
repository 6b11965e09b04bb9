/*
 * Implements a twin-gun helicopter enemy: config and map attributes set its stats, a Spine
 * skeleton supplies animation, collision and gun bones, and a state map starting in idle drives
 * behaviour. Each frame updateEnemy refreshes the below-collision polygon and turns the gun toward
 * targetAngle3. It then runs the tint flash, the current state, the animation and the collision
 * bounds. Attack events reach onAttackEvent, which fires one bullet from each muzzle bone along
 * the gun's current angle. On death it switches either to the player-ride state or to the die
 * state after a camera shake.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateFlyPlayerRide;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliAttackMachine;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliFlip;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliIdle;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliTargetMachine;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyHelicopterMachineGun extends Enemy{

    public static ConfigrationAttributes config = null;  //static object for config of the enemy

    //*******************************************************************************************
    //Enemy Attributes
    //*******************************************************************************************

    public Bone rightMuzzleBone;
    public Bone leftMuzzleBone;
    public Bone gunBaseBone;
    public Bone gunBarrelBone;
    /**
     * The angle the gun turns toward in updateAim. initFacingAngle sets it to 180 or 0 from the
     * facing direction.
     */
    public float targetAngle3;
    /**
     * Interpolation factor passed to Utility.lerpAngle on every updateAim.
     */
    public float rotationSpeed;
    /**
     * The gun angle, taken as the normalized negation of gunBaseBone's world rotation. It is set
     * in bindBones, refreshed by every updateAim, and used by onAttackEvent for bullet direction.
     */
    public float baseAngle;
    public boolean isDeallocating = false;


    //*******************************************************************************************
    //Constructor and Initialisation
    //*******************************************************************************************

    public EnemyHelicopterMachineGun (EntityMapInfo mapInfo){

        super(41,mapInfo);

        loadConfig(); //Loading data from config

        BitmapCacher.loadHelicopter();  //loading assets

        // Must follow loadConfig because each missing key falls back to a config field.
        loadAttributes(mapInfo.attributes); //assigning values to the attributes

        idleAnim = Constants.HELICOPTER.MACHINE_GUN_IDLE;
        stunAnim= Constants.HELICOPTER.MACHINE_GUN_STUN;
        fallAnim = Constants.HELICOPTER.MACHINE_GUN_FALL;
        crouchAnim = Constants.HELICOPTER.MACHINE_GUN_CROUCH;
        walkAnim = Constants.HELICOPTER.MACHINE_GUN_WALK;

        // speedScale, read from dieBlinkTime in loadAttributes, is passed to the flicker timer, so
        // this line has to come after loadAttributes.
        flickerTimer = new Timer(speedScale);
        // runAnim holds the hash of the flip animation name rather than a Constants value.
        runAnim = PlatformService.hashString("_hawkFlip");

        // initAnimation advances the animation once before bindBones reads gunBaseBone's world
        // rotation.
        initAnimation(); //initializing animation
        bindBones();
        initFromAttributes(config);
        initStates();
        cacheWeaponBone();
        knockbackVelocity = new Point();

        // bulletData gets its bullet state and impact effect once here. onAttackEvent then sets
        // only the variant and the per-shot fields through set.
        bulletData.bulletState = Constants.BulletState.HELICOPTER_MACHINE_GUN;
        bulletData.impactVFX = AdditiveVFX.HELICOPTER_1_IMPACT;

        Bullet.initMachineGunBulletPool();
    }

    private void initStates(){
        // Six states are keyed by integers, and the helicopter starts in idle. handleDeath
        // requests 125 (player ride) or 122 (die) from this map.
        deathState = 122;

        stateMap = new DictionaryKeyValue<>();
        stateMap.put(123, new StateHeliIdle(this));
        stateMap.put(121, new StateHeliAttackMachine(this));
        stateMap.put(124, new StateHeliTargetMachine(this));
        stateMap.put(122, new StateHeliDie(this));
        stateMap.put(125, new StateFlyPlayerRide(this));
        stateMap.put(33, new StateHeliFlip(this));

        currentState = (EnemyState) stateMap.get(123);
        currentState.enter();
    }

    //*******************************************************************************************
    //Methods
    //*******************************************************************************************

    //to load if not
    public static void loadConfig(){
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/helicopters/EnemyHelicopterMachineGun.csv");

    }

    //assigns enemy values from the map attributes, falling back to the config
    private void loadAttributes(DictionaryKeyValue attributes)
    {
        // Uses the map value when the key is present and the config field otherwise. Non-numeric
        // text throws NumberFormatException, and HP fills both maxHP and currentHP.
        maxHP = currentHP = (attributes.containsKey("HP")) ? Float.parseFloat((String)attributes.get("HP")) : config.hp;
        damage = (attributes.containsKey("damage")) ? Float.parseFloat((String)attributes.get("damage")) : config.damage;
        movementSpeed = (attributes.containsKey("speed")) ? Float.parseFloat((String)attributes.get("speed")) : config.speed;
        gravity = (attributes.containsKey("gravity")) ? Float.parseFloat((String)attributes.get("gravity")) : config.gravity;
        maxVelocityY = (attributes.containsKey("maxDownwardVelocity")) ? Float.parseFloat((String)attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        range = (attributes.containsKey("range")) ? Float.parseFloat((String)attributes.get("range")) : config.range;
        hitSpeed = (attributes.containsKey("dieVelocityX")) ? Float.parseFloat((String)attributes.get("dieVelocityX")) : config.dieVelocityX;
        fallSpeedScale = (attributes.containsKey("dieVelocityY")) ? Float.parseFloat((String)attributes.get("dieVelocityY")) : config.dieVelocityY;
        speedScale = (attributes.containsKey("dieBlinkTime")) ? Float.parseFloat((String)attributes.get("dieBlinkTime")) : config.dieBlinkTime;

    }

    private void bindBones(){
        // Both gunBaseBone and gunBarrelBone are looked up by the same bone name. baseAngle starts
        // from the base bone's world rotation, negated and normalized.
        rightMuzzleBone = animation.skeleton.skeleton.findBone("bone22");
        leftMuzzleBone = animation.skeleton.skeleton.findBone("bone21");
        gunBaseBone = animation.skeleton.skeleton.findBone("bone4");
        gunBarrelBone = animation.skeleton.skeleton.findBone("bone4");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
        baseAngle = Utility.normalizeAngle(-gunBaseBone.getWorldRotationX());
    }

    public static void _deallocateStatic(){
        if (config != null){
            config.release(); }
        config=null;
    }

    public static void _initStatic(){
        config = null;
    }

    @Override
    public void handleCollision(GameObject obj){
        currentState.onCollide(obj);
    }

    @Override
    public void onAttackEvent() {
        // Bullets fly opposite the gun's angle. For a baseAngle of 270 the bullet angle is 90, so
        // the velocity is (cos 90, -sin 90) = (0, -1).
        float bulletAngle = Utility.normalizeAngle(baseAngle-180);

        float bulletVelX = Utility.cosDeg(bulletAngle);
        float bulletVelY = -Utility.sinDeg(bulletAngle);
        float angle = baseAngle;
        float sX = this.getScaleX();
        float sY = this.getScaleY();

        // The same bulletData object is refilled for each muzzle, and variant 2 stays for both
        // shots. The left bullet draws one above the helicopter and the right one draws one below
        // it.
        bulletData.variant = 2;
        bulletData.set(leftMuzzleBone.getWorldX(),leftMuzzleBone.getWorldY(),bulletVelX,bulletVelY, sX, sY,angle,damage,false,drawOrder +1);
        MachineGunBullet.create(bulletData);

        bulletData.set(rightMuzzleBone.getWorldX(),rightMuzzleBone.getWorldY(),bulletVelX,bulletVelY, sX, sY,angle,damage,false,drawOrder -1);
        MachineGunBullet.create(bulletData);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) { EnemyUtils.draw(this, polygonSpriteBatch, point); }

    @Override
    public void updateEnemy(){
        // Aim is updated before the state update and the animation advance in each frame.
        EnemyUtils.updateBelowCollisionPoly(this.enemy);
        updateAim();
        updateTintFlash();
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public void initAnimation(){
        animation = new SkeletonAnimation(this,BitmapCacher.helicopter);
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("enemyLayer");
        // The starting horizontal speed comes from movementSpeed, which loadAttributes has already
        // set.
        velocity.x = movementSpeed;
        animation.advance();
    }

    public void initFacingAngle() {
        // A facing of -1 gives 180 - 180 = 0, and any other facing keeps 180.
        targetAngle3 = 180;
        if (enemy.facingDirection == -1) {
            targetAngle3 = 180 - targetAngle3;
        }
    }

    @Override
    public void onCustomAnimEvent(int id,float trackTime,String stringValue)
    {
        currentState.onAnimationEvent(id,trackTime,stringValue);
    }

    @Override
    public void updateAim() {
        // Re-reads the real gun angle each frame so the turn step starts from the pose the
        // animation produced.
        baseAngle = Utility.normalizeAngle(-gunBaseBone.getWorldRotationX());

        // turn the gun a step towards the target angle
        float targetAngle=Utility.lerpAngle(baseAngle,targetAngle3,rotationSpeed);

        // The step is the normalized gap between the interpolated angle and the current angle,
        // negated when the skeleton is flipped on X. For example, if lerpAngle returns 175 from
        // 170, boneAngle is 5, or -5 when flipped.
        float boneAngle= Utility.normalizeAngle(targetAngle-baseAngle)*(animation.skeleton.skeleton.getFlipX()?-1:1);
        // The step is added to each bone's local rotation, so the turn builds up over frames.
        gunBarrelBone.setRotation(gunBarrelBone.getRotation()+boneAngle);
        gunBaseBone.setRotation(gunBaseBone.getRotation()+boneAngle);

    }

    @Override
    public void onAnimStateComplete(int animId){
        currentState.onAnimationComplete(animId);
    }


    @Override
    public void _deallocateClass(){
        // A nested call made during the superclass teardown returns here.
        if (isDeallocating)
            return;

        isDeallocating = true;

        // Bone references are dropped before the superclass teardown runs.
        rightMuzzleBone = null;
        leftMuzzleBone = null;
        gunBaseBone = null;
        gunBarrelBone = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void handleDeath(Entity obj)
    {
        // A rideable helicopter goes to the player-ride state instead of dying.
        if (canPlayerRide){
            requestState(125);
        }else{
            shakeCameraOnHit();
            requestState(122);
        }
    }

    @Override
    public void onAwake() {
        super.onAwake();
        faceTowardPlayer();
        // Flips the skeleton when facing 1, after faceTowardPlayer has set the facing.
        animation.skeleton.skeleton.setFlipX(facingDirection==1);
    }
}
