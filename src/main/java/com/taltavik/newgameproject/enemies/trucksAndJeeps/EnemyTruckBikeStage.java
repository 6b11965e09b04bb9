/*
 * Builds a truck enemy for the bike stage that keeps driving while idle. The constructor loads the
 * truck art and, only when it is still null, the class-wide CSV config. Per-entity map attributes
 * then override config values, after which the animation, collision and state table are built. The
 * order matters: loadConfigValues sets movementSpeed before initAnimation copies it into
 * velocity.x, and initStates comes last because the states are built from this and the start state
 * is entered at once. setStateFromPool stops the truck and switches it to the attack state once it
 * crosses a point near the view's right edge.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateBikeStagePatrol;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateStand;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyTruckBikeStage extends EnemyTruck {

    /**
     * Shared by every instance of this class; _deallocateStatic and _initStatic set it back to
     * null, and the next constructor reloads it.
     */
    public static ConfigrationAttributes config;
    /**
     * Set only while _deallocateClass runs, so a nested call returns at once.
     */
    public boolean deallocating=false;

    public EnemyTruckBikeStage(EntityMapInfo entityMapInfo) {
        super(39, entityMapInfo);
        BitmapCacher.loadTruck();

        knockbackVelocity = new Point();

        if (config == null) {
            loadConfig();
        }

        // Must run before initAnimation, which reads movementSpeed.
        loadConfigValues(entityMapInfo.attributes); //INIT BASIC ATTRIBUTES
        initAnimation();     //INIT ANIMATION
        initFromAttributes(config);  //INIT ATTRIBUTES

        initStates();      //INIT ALL POSSIBLE AUTO STATE SWITCHES AFTER ANIMATION EVENTS
    }

    private void initStates(){
        // the stand animation is the walk animation, so the truck keeps driving while standing
        idleAnim = walkAnim2 = Constants.TRUCK.walkAnim;
        stunAnim = Constants.TRUCK.stunAnim;
        // Keys into stateMap: dieState (777) holds the patrol state and is the start state,
        // spawnState (8) holds the attack, deathState (11) holds the die state, and key 10 holds
        // the stand state.
        dieState = 777;
        spawnState = 8;
        deathState = 11;
        // region state map

        stateMap = new DictionaryKeyValue<>();
        //Add states
        stateMap.put(dieState, new TruckStateBikeStagePatrol(this)); // run

        stateMap.put(10, new TruckStateStand(this)); // stop

        stateMap.put(spawnState, new TruckStateAttack(this)); // attack

        stateMap.put(deathState, new TruckStateDie(this)); // die

        // enter() is called here directly, so the patrol state's setup runs during construction.
        currentState = (EnemyState) stateMap.get(dieState);

        currentState.enter();

        // end region
    }


    /**
     * Returns early when a config already exists, so every instance reuses one parsed CSV.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }
        String data = "Configs/GameObjects/enemies/trucks/EnemyTruckBikeStage.csv";
        config = new ConfigrationAttributes(data);
    }

    private void loadConfigValues(DictionaryKeyValue<String, String> attributes) {
        // Each value uses the map attribute when its key exists and the config value otherwise;
        // for example, attributes {"HP":"50"} give maxHP = currentHP = 50 while damage still comes
        // from config.damage. A present but non-numeric value makes Float.parseFloat throw
        // NumberFormatException.
        maxHP = currentHP = attributes.containsKey("HP") ? Float.parseFloat(attributes.get("HP")) : config.hp;
        damage = attributes.containsKey("damage") ? Float.parseFloat(attributes.get("damage")) : config.damage;
        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat(attributes.get("speed")) : config.speed;
        gravity = attributes.containsKey("gravity") ? Float.parseFloat(attributes.get("gravity")) : config.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ? Float.parseFloat(attributes.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
        spawnInterval = attributes.containsKey("timeBetweenEnemySpawn") ? Float.parseFloat(attributes.get("timeBetweenEnemySpawn")) : config.timeBetweenEnemySpawn;

        // Without an "enemyToSpawn" attribute, the default comma list yields four type names.
        spawnTypes = Utility.splitString(entityMapInfo.attributes.getOrDefault("enemyToSpawn", "EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");
    }

    private void initAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.truck);
        // The truck starts moving at the configured speed as soon as the animation exists.
        velocity.x = movementSpeed;

        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        wingBone = animation.skeleton.skeleton.findBone("enemy");
    }

    /**
     * Releases the shared config for all instances.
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
        // The flag is cleared after the super call so a later deallocation runs again.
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
        // The trigger point is the view's right edge minus 0.8 times the value returned by
        // animation.getWidth(). Both directions compare against getViewEndX, so a truck moving
        // left (-1) triggers at once when it is already left of that point.
        if ((movingDirection == 1 && position.x > CameraController.getViewEndX() - (animation.getWidth() * .8f))
                || (movingDirection == -1 && position.x < CameraController.getViewEndX() - (animation.getWidth() * .8f))) {
            // For example, with a view end of 1000 and an animation width of 200, the threshold is
            // 840; a right-moving truck at x = 850 triggers. Zeroing velocity first makes the
            // truck hold its spot while it attacks.
            velocity.x = 0;
            requestState(spawnState);
        }
    }
}
