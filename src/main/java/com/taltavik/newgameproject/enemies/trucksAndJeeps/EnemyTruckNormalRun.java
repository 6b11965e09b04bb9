/*
 * Builds a truck enemy that drives in with the normal patrol state and slows using a configured
 * deceleration rate. The constructor loads the truck art and, only when it is still null, the
 * class-wide CSV config. Per-entity map attributes then override config values, after which the
 * animation, collision and state table are built, in that order. movementSpeed must be set before
 * initAnimation copies it into velocity.x, and initStates runs last because the states are built
 * from this and the start state is entered at once.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateAttack;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStatePatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateStand;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyTruckNormalRun extends EnemyTruck {

    /**
     * Shared by every instance; reset to null by _deallocateStatic and _initStatic.
     */
    public static ConfigrationAttributes config;
    /**
     * Set only while _deallocateClass runs, so a nested call returns at once.
     */
    public boolean deallocating=false;

    public EnemyTruckNormalRun(EntityMapInfo entityMapInfo) {
        super(37, entityMapInfo);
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
        walkAnim2 = Constants.TRUCK.walkAnim;
        idleAnim = Constants.TRUCK.idleAnim;
        stunAnim = Constants.TRUCK.stunAnim;
        // dieState (7) holds the patrol state and is the start state; key 10 is stand, spawnState
        // (8) is attack, and deathState (11) is die.
        dieState = 7;
        spawnState = 8;
        deathState = 11;
        // region state map

        stateMap = new DictionaryKeyValue<>();
        //Add states
        stateMap.put(dieState, new TruckStatePatrol(this)); // run

        stateMap.put(10, new TruckStateStand(this)); // stop

        stateMap.put(spawnState, new TruckStateAttack(this)); // attack

        stateMap.put(deathState, new TruckStateDie(this)); // die

        // The start state is entered during construction, after animation and collision already
        // exist.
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
        String data = "Configs/GameObjects/enemies/trucks/EnemyTruckNormalRun.csv";
        config = new ConfigrationAttributes(data);
    }

    private void loadConfigValues(DictionaryKeyValue<String, String> attributes) {
        // Map attributes win over config values; for example, {"speed":"3"} gives movementSpeed 3
        // while HP falls back to config.hp. Non-numeric values throw NumberFormatException.
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat(attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat(attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        spawnInterval = attributes.containsKey("timeBetweenEnemySpawn") ? Float.parseFloat(attributes.get("timeBetweenEnemySpawn")) : config.timeBetweenEnemySpawn;
        spawnTypes = Utility.splitString(entityMapInfo.attributes.getOrDefault("enemyToSpawn", "EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");
        // Picks whichever map has the key, the entity's attributes first and then
        // config.attributes, and parses that map's value. Unlike the other fields, there is no
        // typed config fallback here.
        decelerationRate = Float.parseFloat((attributes.containsKey("lerpVelocityToZeroSpeed") ? attributes : config.attributes).get("lerpVelocityToZeroSpeed"));

    }

    private void initAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.truck);
        // The truck starts moving at the configured speed.
        velocity.x = movementSpeed;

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
}
