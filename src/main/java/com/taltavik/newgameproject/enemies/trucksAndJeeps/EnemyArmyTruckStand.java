/*
 * Builds a stationary army-truck enemy on the EnemyTruck state machine. The constructor loads the
 * class-wide CSV config once and applies placement attributes, falling back to config values. It
 * then creates the skeleton animation and collision, and last installs three states, entering the
 * one stored under dieState. The static config is shared by every instance until _deallocateStatic
 * releases it; _initStatic only clears the reference, so the next constructor reloads it.
 * setStateFromPool halts the truck and restarts its spawn timers once it passes a threshold
 * measured from the view end.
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

public class EnemyArmyTruckStand extends EnemyTruck {

    public static ConfigrationAttributes armyTruckConfig;
	/**
	 * Hides EnemyTruck.deallocating, so this flag and the parent's are independent re-entry
	 * guards.
	 */
	public boolean deallocating = false;

	public EnemyArmyTruckStand(EntityMapInfo truckInfo) {
		super(316, truckInfo);
        BitmapCacher.loadArmyTruck();

        this.knockbackVelocity = new Point();
        // loadConfig must run before applyStats, whose fallbacks read armyTruckConfig fields.
        loadConfig();
        applyStats(truckInfo.attributes);
        initAnimation();
        initFromAttributes(armyTruckConfig);
        // initStates runs last because it calls enter() on the first state, after the animation,
        // collision and wingBone already exist.
        initStates();
	}

    // Starts in the stand state, then attacks and dies
    private void initStates() {
    	idleAnim=Constants.ARMY_TRUCK.IDLE;
        stunAnim = Constants.ARMY_TRUCK.STUN;
        dieState = 10;
        spawnState = 8;
        // deathState has to stay 11 because EnemyTruck.applyDamage passes the literal 11 to
        // knockbackAndSetState when HP runs out; spawnState is what EnemyTruck requests when
        // TRUCK.STOP completes.
        deathState = 11;
        stateMap = new DictionaryKeyValue<>();

        stateMap.put(dieState , new TruckStateStand(this));
        stateMap.put(spawnState , new TruckStateAttack(this));
        stateMap.put(deathState , new TruckStateDie(this));
        this.currentState = (EnemyState) stateMap.get(dieState);
        this.currentState.enter();
    }

    public static void loadConfig() {
        if (armyTruckConfig != null) {
            return;
        }
        armyTruckConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyArmyTruck.csv");
    }

    private void applyStats(DictionaryKeyValue attributes) {
        // Each stat takes the placement attribute when present, parsed with Float.parseFloat (a
        // non-numeric string throws NumberFormatException), else the config value; e.g. HP "250"
        // sets both maxHP and currentHP to 250.
        float hpLegacy = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : armyTruckConfig.hp;
        maxHP = hpLegacy;
        currentHP = hpLegacy;
        damage = attributes.containsKey("damage")? Float.parseFloat((String) attributes.get("damage")) : armyTruckConfig.damage;
        movementSpeed = attributes.containsKey("speed")? Float.parseFloat((String) attributes.get("speed")) : armyTruckConfig.speed;
        gravity = attributes.containsKey("gravity")? Float.parseFloat((String) attributes.get("gravity")) : armyTruckConfig.gravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity")? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : armyTruckConfig.maxDownwardVelocity;
        spawnInterval = attributes.containsKey("timeBetweenEnemySpawn")? Float.parseFloat((String) attributes.get("timeBetweenEnemySpawn")) : armyTruckConfig.timeBetweenEnemySpawn;
        // A missing enemyToSpawn attribute falls back to the four-name default, which is split on
        // commas into spawnTypes for the spawner.
        spawnTypes = Utility.splitString(this.entityMapInfo.attributes.getOrDefault("enemyToSpawn","EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");

    }

    private void initAnimation(){
        animation = new SkeletonAnimation(this, BitmapCacher.armyTruck);
        this.animation.play(Constants.ARMY_TRUCK.IDLE, false, -1);

        // The standing truck starts with no horizontal speed.
        this.velocity.x = 0;

        collision = new CollisionSpine(this.animation.skeleton.skeleton);
        this.collision.setLayerName("enemyLayer");

        // EnemyTruck.startSpawner positions the spawner from this bone, so the skeleton needs a
        // bone named "enemy".
        wingBone = (animation.skeleton.skeleton.findBone("enemy"));
    }


    public static void _deallocateStatic() {
        if(armyTruckConfig != null) armyTruckConfig.release();
        armyTruckConfig = null;
    }

    public static void _initStatic() {
        armyTruckConfig = null;
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }


    @Override
    public void onCustomAnimEvent(int state, float trackTime, String eventName) {	}

    @Override
    public void _deallocateClass() {
        // A nested call during teardown returns at once; the flag is cleared afterwards so a
        // pooled instance can be torn down again.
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
		// Both branches compare against the view end, so a left-moving truck stops once it is left
		// of the view end minus 0.8 times animation.getWidth().
		if (movingDirection == 1 && position.x > CameraController.getViewEndX() - (animation.getWidth()) * 0.8F) {
            // Stops the truck, plays ARMY_TRUCK.IDLE rather than the TRUCK.STOP used by
            // EnemyTruck, and restarts the spawn timers.
            velocity.x = 0;
			
            enemy.animation.play(Constants.ARMY_TRUCK.IDLE, false, -1);

			resetSpawnTimers();
        } else if (movingDirection == -1 && position.x < CameraController.getViewEndX() - (animation.getWidth()) * 0.8F) {
            velocity.x = 0;

			enemy.animation.play(Constants.ARMY_TRUCK.IDLE, false, -1);
			resetSpawnTimers();
		}

	}


}
