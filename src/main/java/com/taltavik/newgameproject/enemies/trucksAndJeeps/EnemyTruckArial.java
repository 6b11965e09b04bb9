/*
 * Builds a truck enemy that starts in a flying state and shares the EnemyTruck state machine. The
 * constructor loads its own CSV config once, applies placement overrides with config fallbacks,
 * builds the animation from the common truck skeleton, and enters the state stored under dieState.
 * Unlike EnemyTruck, setStateFromPool sets isDecelerating and requests spawnState directly instead
 * of waiting for TRUCK.STOP to finish. The static config is released by _deallocateStatic and only
 * cleared by _initStatic.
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
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateFly;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyTruckArial extends EnemyTruck {

    public static ConfigrationAttributes truckArialConfig;
    public boolean deallocating = false;

    public EnemyTruckArial(EntityMapInfo truckInfo) {
        super(40, truckInfo);
        BitmapCacher.loadTruck();
        this.knockbackVelocity = new Point();
        // The config is loaded before applyStats reads its fallbacks.
        loadConfig();
        applyStats(truckInfo.attributes);
        initAnimation();
        initFromAttributes(truckArialConfig);
        initStates();
    }
    // Starts in the fly state, then attacks and dies
    private void initStates() {
        // Chained assignment: landAnim2 and idleAnim both get TRUCK.IDLE.
        landAnim2 = idleAnim=Constants.TRUCK.IDLE;
        stunAnim = Constants.TRUCK.STUN;
        // The fly state is stored under 34 and entered first. deathState stays 11 to match
        // EnemyTruck.applyDamage, and spawnState 8 is what setStateFromPool and a finished STOP
        // request.
        dieState = 34;
        spawnState = 8;
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();

        //movement state
        stateMap.put(dieState , new TruckStateFly(this));
        stateMap.put(spawnState , new TruckStateAttack(this));
        stateMap.put(deathState , new TruckStateDie(this));
        this.currentState = (EnemyState) stateMap.get(dieState);
        this.currentState.enter();
    }

    public static void loadConfig() {
        if (truckArialConfig != null) {
            return;
        }
        truckArialConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/trucks/EnemyTruckArial.csv");
    }

    private void applyStats(DictionaryKeyValue attributes) {
        float hpLegacy = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : truckArialConfig.hp;
        maxHP = hpLegacy;
        currentHP = hpLegacy;
        damage = attributes.containsKey("damage")? Float.parseFloat((String) attributes.get("damage")) : truckArialConfig.damage;
        movementSpeed = attributes.containsKey("speed")? Float.parseFloat((String) attributes.get("speed")) : truckArialConfig.speed;
        gravity = attributes.containsKey("gravity")? Float.parseFloat((String) attributes.get("gravity")) : truckArialConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity")? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : truckArialConfig.maxDownwardVelocity;
        spawnInterval = attributes.containsKey("timeBetweenEnemySpawn")? Float.parseFloat((String) attributes.get("timeBetweenEnemySpawn")) : truckArialConfig.timeBetweenEnemySpawn;
        spawnTypes = Utility.splitString(this.entityMapInfo.attributes.getOrDefault("enemyToSpawn","EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");
        // There is no numeric fallback: if neither map holds lerpVelocityToZeroSpeed,
        // Float.parseFloat(null) throws NullPointerException.
        decelerationRate = Float.parseFloat(attributes.containsKey("lerpVelocityToZeroSpeed") ?  (String) attributes.get("lerpVelocityToZeroSpeed") : (String) truckArialConfig.attributes.get("lerpVelocityToZeroSpeed"));
    }
    private void initAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.truck);
        // Unlike the standing army truck, velocity.x is not zeroed here.
        this.animation.play(Constants.TRUCK.IDLE, false, -1);

        collision = new CollisionSpine(this.animation.skeleton.skeleton);
        this.collision.setLayerName("enemyLayer");

        // EnemyTruck.startSpawner reads this bone's position, so the skeleton needs a bone named
        // "enemy".
        wingBone = (animation.skeleton.skeleton.findBone("enemy"));
    }
    public static void _deallocateStatic() {
        if(truckArialConfig != null) truckArialConfig.release();
        truckArialConfig = null;
    }
    public static void _initStatic() {
        truckArialConfig = null;
    }


    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        // Same forwarding as EnemyTruck, so animation events reach whichever state is current,
        // starting with the fly state.
        currentState.onAnimationEvent(i, v, s);
    }

    @Override
    public void _deallocateClass() {
        // This flag hides EnemyTruck.deallocating, and the parent's own guard still covers spawner
        // teardown.
        if(deallocating) return;
        deallocating =true;

        super._deallocateClass();

        deallocating =false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    @Override
    public void setStateFromPool() {
        // Unlike the other trucks, the margin here is the full animation.getWidth() with no 0.8
        // factor, and both directions compare with the view end.
        if ((movingDirection == 1 && position.x > CameraController.getViewEndX() - (animation.getWidth())) ||
                (movingDirection == -1 && position.x < CameraController.getViewEndX() - (animation.getWidth()))) {
            // With the view end at 1000 and an animation width of 200, a right-moving truck
            // qualifies past x = 800, where the 0.8 factor would give 840. It then slows, restarts
            // its spawn timers and switches to spawnState.
            this.isDecelerating = true;
            resetSpawnTimers();
            requestState(spawnState);
        }
    }
}
