/*
 * Builds a truck enemy that starts parked and switches to attacking once it reaches a point near
 * the view's right edge. The constructor loads the truck art and, only when it is still null, the
 * class-wide CSV config. Per-entity map attributes then override config values, after which the
 * animation (playing the idle clip with zero velocity), collision and state table are built. Only
 * three states are registered: stand, attack and die. There is no run state, so the truck relies
 * on setStateFromPool to leave the stand state.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateStand;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyTruckNormalStand extends EnemyTruck {

    /**
     * Shared by every instance; reset to null by _deallocateStatic and _initStatic.
     */
    public static ConfigrationAttributes config;
    /**
     * Set only while _deallocateClass runs, so a nested call returns at once.
     */
    public boolean deallocating=false;

    public EnemyTruckNormalStand(EntityMapInfo entityMapInfo) {
        super(38, entityMapInfo);
        BitmapCacher.loadTruck();

        knockbackVelocity = new Point();

        if (config == null) {
            loadConfig();
        }

        loadConfigValues(entityMapInfo.attributes); //INIT BASIC ATTRIBUTES
        initAnimation();     //INIT ANIMATION
        initFromAttributes(config);  //INIT ATTRIBUTES

        initStates();      //INIT ALL POSSIBLE AUTO STATE SWITCHES AFTER ANIMATION EVENTS
    }

    private void initStates(){
        idleAnim = Constants.TRUCK.idleAnim;
        stunAnim = Constants.TRUCK.stunAnim;
        // dieState (10) holds the stand state and is the start state; spawnState (8) holds attack
        // and deathState (11) holds die.
        dieState = 10;
        spawnState = 8;
        deathState = 11;
        // region state map

        stateMap = new DictionaryKeyValue<>();

        //Add states
        stateMap.put(dieState, new TruckStateStand(this)); // stop

        stateMap.put(spawnState, new TruckStateAttack(this)); // attack

        stateMap.put(deathState, new TruckStateDie(this)); // die

        // The start state is entered during construction, after animation and collision exist.
        currentState = (EnemyState) stateMap.get(dieState);

        currentState.enter();

        // end region
    }


    /**
     * Returns early when a config already exists, so instances share one parsed CSV.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }
        String data = "Configs/GameObjects/enemies/trucks/EnemyTruckNormalStand.csv";
        config = new ConfigrationAttributes(data);
    }

    private void loadConfigValues(DictionaryKeyValue<String, String> attributes) {
        // Map attributes win over config values; for example, {"damage":"5"} gives damage 5 while
        // HP falls back to config.hp. Non-numeric values throw NumberFormatException.
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat(attributes.get("damage")) : config.damage;
        // movementSpeed is still loaded, although initAnimation sets velocity.x to 0.
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat(attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        spawnInterval = attributes.containsKey("timeBetweenEnemySpawn") ? Float.parseFloat(attributes.get("timeBetweenEnemySpawn")) : config.timeBetweenEnemySpawn;

        // Without an "enemyToSpawn" attribute, the default comma list yields four type names.
        spawnTypes = Utility.splitString(entityMapInfo.attributes.getOrDefault("enemyToSpawn", "EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");
    }

    private void initAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.truck);
        // The idle clip is started here, before any state exists, so the truck shows it from the
        // first frame.
        animation.play(Constants.TRUCK.idleAnim, false, -1);
        velocity.x = 0;

        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        wingBone = animation.skeleton.skeleton.findBone("enemy");
    }

    /**
     * Releases the shared config for all instances; the next constructor reloads it.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }
    @Override
    public void drawEnemy(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polyBatch, cameraPoint);
    }

    @Override
    public void onCustomAnimEvent(int id, float trackTime, String event) {

    }

    @Override
    public void _deallocateClass() {
        // Clearing the flag after the super call lets a later deallocation run again.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();

    }

    @Override
    public void setStateFromPool() {
        // The threshold is the view's right edge minus 0.8 times animation.getWidth(). Both
        // directions compare against the right edge.
        if ((movingDirection == 1 && position.x > CameraController.getViewEndX() - (animation.getWidth() * .8f))
                || (movingDirection == -1 && position.x < CameraController.getViewEndX() - (animation.getWidth() * .8f))) {
            // For example, with a view end of 1200 and an animation width of 100, the threshold is
            // 1120; a right-moving truck at x = 1150 triggers. The spawn timers are reset before
            // the attack state is requested, and velocity is left as is because it is already 0.
            resetSpawnTimers();
            requestState(spawnState);
        }
    }
}
