/*
 * Moves a police jeep enemy horizontally until it nears a view edge, then slows it. Once its
 * horizontal velocity falls below decelerationRate, it starts an EnemySpawner at the "enemy" bone
 * that spawns the listed enemy types. Unlike the trucks it has no state map: updateEnemy runs
 * movement, bounds checks, spawning and the flicker timer directly each frame. A type 0 jeep plays
 * STOP once at the edge, and STOP's completion calls beginSpawning. Spawned children that fall
 * onto it are landed on its roof, and lethal damage plays DIE, whose completion restarts the death
 * timer.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemySpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyPoliceJeep extends Enemy {

	public static ConfigrationAttributes jeepConfig;
	public boolean deallocating = false;
	public EnemySpawner spawner;
	public float spawnInterval;
	/**
	 * Makes the STOP intro play only once, even though onReachEdge is called on every frame the
	 * jeep stays past the edge.
	 */
	public boolean introPlayed;

	public String[] spawnTypes;
	/**
	 * Set once the spawner starts, so updateEnemy's velocity check does not call startSpawner
	 * again.
	 */
	public boolean spawnStarted;


	public EnemyPoliceJeep(EntityMapInfo policeJeepInfo) {
		super(34, policeJeepInfo);
		loadConfig();
		BitmapCacher.loadPoliceJeep();

		this.knockbackVelocity = new Point();
		applyStats(policeJeepInfo.attributes);
		initAnimation();
		initFromAttributes(jeepConfig);
		this.introPlayed = false;
	}

	public static void loadConfig(){
		if(jeepConfig != null)return;
		jeepConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyPoliceJeep.csv");
	}
	private void applyStats(DictionaryKeyValue attributes) {
		float hpLegacy = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : jeepConfig.hp;
		maxHP = hpLegacy;
		currentHP = hpLegacy;
		damage = attributes.containsKey("damage")? Float.parseFloat((String) attributes.get("damage")) : jeepConfig.damage;
		movementSpeed = attributes.containsKey("speed")? Float.parseFloat((String) attributes.get("speed")) : jeepConfig.speed;
        gravity = attributes.containsKey("gravity")? Float.parseFloat((String) attributes.get("gravity")) : jeepConfig.gravity;
		maxVelocityY = attributes.containsKey("maxDownwardVelocity")? Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : jeepConfig.maxDownwardVelocity;
		spawnInterval = attributes.containsKey("timeBetweenEnemySpawn")? Float.parseFloat((String) attributes.get("timeBetweenEnemySpawn")) : jeepConfig.timeBetweenEnemySpawn;
        // speedScale receives the dieBlinkTime value, which is also the duration of flickerTimer;
        // updateEnemy flags the jeep for removal when that timer reports finished.
        speedScale = attributes.containsKey("dieBlinkTime") ? Float.parseFloat((String) attributes.get("dieBlinkTime")) : jeepConfig.dieBlinkTime;
        flickerTimer = new Timer(speedScale);
		spawnTypes = Utility.splitString(this.entityMapInfo.attributes.getOrDefault("enemyToSpawn","EnemyKnifeMan,EnemyGrenadeRun,EnemyShieldGunRunSmallGuy,EnemyHeavyGunRunFatGuy"), ",");
		// There is no numeric fallback: if neither the placement nor the config supplies type,
		// Integer.parseInt(null) throws NumberFormatException. Only type 0 plays the STOP intro.
		type = Integer.parseInt(attributes.containsKey("type") ? (String) attributes.get("type"): (String) jeepConfig.attributes.get("type"));
		decelerationRate = Float.parseFloat(attributes.containsKey("lerpVelocityToZeroSpeed") ?  (String) attributes.get("lerpVelocityToZeroSpeed") : (String) jeepConfig.attributes.get("lerpVelocityToZeroSpeed"));
	}
	
	private void initAnimation() {
		animation = new SkeletonAnimation(this, BitmapCacher.policeJeep);
        this.animation.play(Constants.POLICEJEEP.DRIVE, false, -1);
       
        // The jeep moves from the start; e.g. with speed 6 and a lerpVelocityToZeroSpeed of 0.5,
        // spawning begins only after deceleration brings velocity.x under 0.5.
        this.velocity.x = movementSpeed;
        collision = new CollisionSpine(this.animation.skeleton.skeleton);
        this.collision.setLayerName("enemyLayer");
        wingBone = (animation.skeleton.skeleton.findBone("enemy"));
	}
	
	public static void _deallocateStatic() {
		if(jeepConfig != null) jeepConfig.release();
		jeepConfig = null;
	}

	public static void _initStatic() {
		jeepConfig = null;
	}

	@Override // Lands enemies spawned by this jeep on its roof
    public void handleCollision(GameObject other) {
		// Only children of this jeep whose ID is not 100 are caught. With the jeep at y 500 and
		// height 100 and a child of height 40, an airborne child passes once its y exceeds 430 and
		// is snapped to 500 - 50 - 20 = 430, edge to edge with the jeep.
		if(other.ID != 100 && other.parent.ID == ID) {
			if (other.position.y + other.collision.getHeight() / 2.0f > position.y - collision.getHeight() / 2.0f && !other.isOnGround) {
				other.velocity.y =0;
				other.isOnGround = true;
				addChild(other);
				other.position.y =position.y - collision.getHeight()/2.0f - other.collision.getHeight()/2.0f;
			}
		}
		
    }
	
	@Override
	public void applyDamage(Entity attacker, float damage) {
		// damageTakenMultiplier scales each hit, e.g. 10 damage at 0.5 removes 5 HP; at zero or
		// below, DIE plays with the tint reset to white.
		currentHP -= damage * damageTakenMultiplier;
		if (currentHP > 0) {
			playHitReaction(attacker);
		} else {
			animation.play(Constants.POLICEJEEP.DIE,false, 1);
			tintColor.set(1, 1, 1, 1);
		}
	}
	
	
	@Override
	public void drawEnemy(PolygonSpriteBatch batch, Point point) {
		EnemyUtils.draw(this, batch, point);
		if (Debug.topLevelDebug) {
			// Debug overlay: a small square ahead of the jeep by its collision width plus
			// velocity.x in the moving direction, and a short vertical line half its width ahead.
			Bitmap.fillRect(batch, position.x + collision.getWidth() * movingDirection + velocity.x * movingDirection - point.x, position.y-point.y, 10.0f, 10.0f, 255, 255, 0, 255);
			Bitmap.drawLine(batch, position.x + collision.getWidth() * movingDirection * .5f  - point.x, position.y + collision.getHeight()/2.0f-point.y, position.x + collision.getWidth() * movingDirection * .5f  - point.x, position.y + collision.getHeight() * .75f-point.y, 1, 255, 255, 0, 255);
		}
	}

	@Override
	public void updateEnemy() {
        // Movement, gravity, spawner and tint run only while HP is above zero, and the spawner is
        // held while childCount is at or above Constants.MAX_CHILDREN.
        if (this.currentHP > 0) {
            EnemyUtils.moveHorizontally(this);
            EnemyUtils.updateFallingAndLanding(this);
            checkBounds();
            EnemyUtils.applyGravity(this);
            if(spawner != null && childCount < Constants.MAX_CHILDREN) spawner.update();
            updateTintFlash();
        }
		boolean flickerFinished = this.flickerTimer.update();
		if(flickerFinished){
			this.setRemove(true);
		}

		// Starts spawning as soon as velocity.x drops below decelerationRate, whether or not STOP
		// has played; this is how a jeep whose type is not 0 starts its spawner in this class.
		if(!spawnStarted && velocity.x < decelerationRate){
			startSpawner();
			spawnStarted = true;
		}
        // Flipped when facingDirection is 1, which onAwake sets for jeeps placed right of the view
        // center.
        this.animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        this.animation.advance();
        this.collision.updateBounds();
	}

	public void checkBounds(){
		if(this.movingDirection == 1){
			// The margin is 0.8 times animation.getWidth(); e.g. with a view end of 1000 and a
			// state of 100, the edge is reached past x = 920.
			if (this.position.x > CameraController.getViewEndX() - animation.getWidth() * 0.8f) {
				onReachEdge();
			}
		}else{
			// The left-moving test uses the view start: with a view x of 0 and an animation width
			// of 100, the edge is reached below x = 80.
			if(this.position.x < CameraController.getViewX() + animation.getWidth() * 0.8f){
				onReachEdge();
			}
		}
	}

	public void onReachEdge(){
		if(type == 0){
			// STOP is skipped once IDLE is playing or the intro has already run; isDecelerating is
			// set on every call regardless of type.
			if(animation.animationId != Constants.POLICEJEEP.IDLE && !introPlayed){
				animation.play(Constants.POLICEJEEP.STOP, false, 1);
				introPlayed = true;
			}
		}
		this.isDecelerating = true;
	}

	public void startSpawner(){
		if(spawner == null) {
			spawner = new EnemySpawner(this, 0.0f);
			// Created only once, at the "enemy" bone's coordinates, with a draw order one below
			// the jeep's, using spawnInterval and spawnTypes.
			spawner.initialize(spawnInterval, this, wingBone.getX(), wingBone.getY(), drawOrder - 1.0f, spawnTypes);
		}
		this.spawnStarted = true;
	}

	public void beginSpawning() {
		// Called when STOP completes: makes sure the spawner exists, then parks the jeep on IDLE
		// with zero horizontal velocity.
		startSpawner();
		this.animation.play(Constants.POLICEJEEP.IDLE, false, -1);
		velocity.x = 0;
	}

	@Override
	public void onCustomAnimEvent(int i, float v, String s) {

	}

	@Override
	public void onAnimStateComplete(int i) {
		if (i == Constants.POLICEJEEP.STOP) {
			beginSpawning();
		}
		if(i == Constants.POLICEJEEP.DIE){
			restartDeathTimer();
		}
	}

	@Override
	public void _deallocateClass() {
        if(deallocating) return;
        deallocating =true;

        // The spawner is torn down before super._deallocateClass, and the deallocating flag blocks
        // a nested call from repeating this.
        if(spawner != null) spawner._deallocateClass();
        spawner = null;
		spawnTypes = null;

        super._deallocateClass();

        deallocating =false;
	}

	@Override
	public void onAwake() {
		super.onAwake();
		// Placement decides direction: right of the view center, the jeep drives left and faces 1.
		if(this.position.x > CameraController.getViewCenterX()){
			this.movingDirection = -1;
			this.facingDirection = 1;
		}
	}

	@Override
	public void resetGameObject() {
		super.resetGameObject();
	}
}
