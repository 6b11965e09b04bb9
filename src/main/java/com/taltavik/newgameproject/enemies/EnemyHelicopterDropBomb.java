/*
 * Implements a helicopter enemy run by a small state machine. The constructor loads the shared
 * config and assets, lays map attributes over the config defaults, builds the skeleton animation,
 * collision and states, and starts in the chase state. Each frame updateEnemy runs the tint flash,
 * the current state's update, the animation and the collision bounds. Collisions, animation events
 * and animation completions all go to the current state. On death it shakes the camera and
 * requests the die state, while the static config shared by all instances is released through
 * _deallocateStatic.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliAttackBomb;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliChasePlayer;
import com.taltavik.newgameproject.enemies.humanCommon.states.CommonAir.StateHeliDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyHelicopterDropBomb extends Enemy{

    /**
     * Shared by every instance: loadConfig fills it once, and _deallocateStatic or _initStatic
     * clear it so the next constructor reads the CSV again.
     */
    public static ConfigrationAttributes config = null;  //static object for config of the enemy

    //*******************************************************************************************
    //Enemy Attributes
    //*******************************************************************************************

    public float dropTimer;
    /**
     * Guards _deallocateClass so that a nested call made during the superclass teardown returns at
     * once.
     */
    public boolean isDeallocating = false;


    //*******************************************************************************************
    //Constructor and Initialisation
    //*******************************************************************************************

    public EnemyHelicopterDropBomb (EntityMapInfo mapInfo){

        super(42,mapInfo);

        loadConfig(); //Loading data from config

        BitmapCacher.loadHelicopter();//loading helicopter

        SoundManager.loadBombSounds();   //load bomb sounds

        // Runs after loadConfig because every missing key falls back to a config field. It also
        // sets speedScale, which the flicker timer takes, and movementSpeed, which becomes the
        // starting velocity.
        loadAttributes(mapInfo.attributes); //assigning values to the attributes

        idleAnim = Constants.HELICOPTER.DROP_BOMB_IDLE;
        stunAnim= Constants.HELICOPTER.DROP_BOMB_STUN;

        flickerTimer = new Timer(speedScale);
        // The animation must exist before bindBones, which looks bones up on its skeleton.
        initAnimation(); //initializing animation
        bindBones();
        initFromAttributes(config);

        initStates();
        velocity.x = movementSpeed;
        knockbackVelocity = new Point();

        Bullet.initHelicopterBombBulletPool();
    }

    /**
     * Registers three states under integer keys, and deathState and spawnState name keys in the
     * same map. The enemy starts in the chase state, whose enter runs immediately.
     */
    private void initStates(){
        deathState = 122;
        spawnState=120;
        stateMap = new DictionaryKeyValue<>();
        stateMap.put(120, new StateHeliAttackBomb(this));
        stateMap.put(122, new StateHeliDie(this));
        stateMap.put(2300, new StateHeliChasePlayer(this));
        currentState = (EnemyState) stateMap.get(2300);
        currentState.enter();
    }

    //*******************************************************************************************
    //Methods
    //*******************************************************************************************

    //to load if not
    public static void loadConfig(){
        // The early return keeps one config object for all instances, so only the first
        // constructor after a release reads the file.
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/helicopters/EnemyHelicopterDropBomb.csv");

    }

    //assigns enemy values from the map attributes, falling back to the config
    private void loadAttributes(DictionaryKeyValue attributes)
    {
        // Each line uses the map value when the key is present and the config field otherwise.
        // Text that is not numeric makes Float.parseFloat throw NumberFormatException. HP fills
        // both maxHP and currentHP, and the die keys feed hitSpeed, fallSpeedScale and speedScale.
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

    public static void _deallocateStatic(){
        // Releases the shared config and nulls it so loadConfig reloads it on the next spawn.
        if (config != null){
            config.release(); }
            config=null;
    }

    public static void _initStatic(){
        config = null;
    }

    @Override
    public void handleCollision(GameObject obj){
        // Contact response belongs to the active state, so it changes whenever the state switches.
        currentState.onCollide(obj);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) { EnemyUtils.draw(this, polygonSpriteBatch, point); }

    @Override
    public void updateEnemy(){
        // The state updates before the animation advances, and the collision bounds are rebuilt
        // last so they match the pose just computed.
        updateTintFlash();
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public void initAnimation(){
        animation = new SkeletonAnimation(this,BitmapCacher.helicopter);
        // Dev builds collide with an axis-aligned box, and other builds use the Spine skeleton's
        // shapes.
        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        } else {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("enemyLayer");
    }

    public final void bindBones(){
        // Spine's findBone returns null for a name the skeleton lacks, so these names must match
        // the helicopter skeleton.
        headBone = animation.skeleton.skeleton.findBone("bone6");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");
    }

    @Override
    public void onCustomAnimEvent(int id,float trackTime,String stringValue)
    {
        currentState.onAnimationEvent(id,trackTime,stringValue);
    }


    @Override
    public void onAnimStateComplete(int animId){
        currentState.onAnimationComplete(animId);
    }


    @Override
    public void _deallocateClass(){
        // A nested call made while super._deallocateClass runs returns here, and the flag is reset
        // once the superclass teardown finishes.
        if (isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void handleDeath(Entity obj)
    {
        shakeCameraOnHit();
        // Key 122 is the die state registered in initStates.
        requestState(122);
    }

    @Override
    public void onAwake() {
        super.onAwake();
        faceTowardPlayer();
        // Flips the skeleton when enemy.facingDirection is 1, after faceTowardPlayer has set the
        // facing.
        animation.skeleton.skeleton.setFlipX(enemy.facingDirection==1);
    }
}
