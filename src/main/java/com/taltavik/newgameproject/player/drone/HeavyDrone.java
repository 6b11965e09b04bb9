/*
 * A player drone that fires rockets from its muzzle bone at the nearest target, turning a gun bone
 * toward it. The target is refreshed in delayedUpdate, which the constructor schedules with
 * callDelayedUpdateEvery(30). update recomputes the aim angle from the muzzle each frame and
 * rotates heavyBone toward it. Animation event 10 fires a rocket along the angle measured at that
 * moment. The animation cycle, ammo accounting and death removal follow the same path as the other
 * drones, and heavyConfig must be loaded before construction.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HeavyDrone extends Drone {
	public static ConfigrationAttributes heavyConfig;
	public Bone muzzleBone;
	public Bone heavyBone;
	/**
	 * Hash written as bulletState on every rocket.
	 */
	public static final int rocketLauncherType = PlatformService.hashString("playerRocketLauncher");

	public Entity target;
	/**
	 * Reused point holding the muzzle position for the per-frame aim calculation; it is created at
	 * the end of the constructor.
	 */
	public Point aimPoint;
	/**
	 * Aim angle in degrees, written by both update and fireRocket.
	 */
	public float aimAngle;
	public boolean inDeallocate=false;

	private void loadAnimationLoops() {
		standloop = readIntConfig(heavyConfig, "standLoop");
		attackloop = readIntConfig(heavyConfig, "attackLoop");
	}

	private void fireRocket() {
		if (target == null) {
			return;
		}
		// The angle is measured from the muzzle rather than the drone centre, so the rocket leaves
		// along the line from the barrel.
		Point firePoint = new Point(muzzleBone.getWorldX(), muzzleBone.getWorldY());
		aimAngle = (float) Utility.negatedAngleBetween(firePoint, target.position);
		// Degree angle to direction vector: 0 gives (1, 0), and 90 gives (0, -1) because the sine
		// is negated.
		float dx = Utility.cosDeg(aimAngle);
		float dy = -Utility.sinDeg(aimAngle);
		// The rocket sprite is rotated by aimAngle minus 180; for an aim of 30 that is -150.
		bulletData.set(firePoint.x, firePoint.y, dx, dy, getScaleX(),
				getScaleY(), aimAngle - 180, damage, false, drawOrder + 1);
		bulletData.bulletState = rocketLauncherType;
		bulletData.owner = this;
		Bullet rocket = Rocket.spawn(bulletData);
		// Only a rocket that actually spawned is flagged for accuracy and, unless infiniteAmmo is
		// on, costs one ammo.
		if (rocket != null) {
			rocket.hasRegisteredForAccuracy = true;
		}
		if (rocket != null && !Debug.infiniteAmmo) {
			ammo--;
		}

	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect rect) {
		return true;
	}

	@Override
	public void deallocate() {

	}

	/**
	 * Deallocates the target, drops both bone references and disposes the aim point, then lets the
	 * base class release its state; inDeallocate blocks reentry.
	 */
	@Override
	public void _deallocateClass() {
		if(inDeallocate)
			return;
		inDeallocate=true;
		if (target != null) {
			target._deallocateClass();
		}
		target = null;
		muzzleBone =null;
		heavyBone =null;
		if(aimPoint!=null)
			aimPoint.dispose();
		aimPoint =null;
		super._deallocateClass();
		inDeallocate=false;
	}

	@Override
	public void animationEvent(int id, float trackTime, String animationName) {
		// Event 60 restarts the explosion timer, event 70 stops it and spawns blasts at the bones,
		// and event 10 fires a rocket.
		if (id == 60) {
			explosions.restart();
		} else if (id == 70) {
			explosions.stopTimer();
			explosions.spawnAtBones();
		} else if (id == 10) {
			fireRocket();
		}
	}

	@Override
	public void animationStateComplete(int animationID) {
		// Death completion is checked first so that it removes the drone. After that, any
		// animation finishing with no ammo starts the death animation. Otherwise stand leads to
		// attack when there is a target, and attack returns to stand.
		if (animationID == Constants.PlayerDrone.heavyDeathAnim) {
			setRemove(true);
			player.removeDrone(this);
		} else if (ammo <= 0){
			animation.play(Constants.PlayerDrone.heavyDeathAnim, false, 1);
		} else if (animationID == Constants.PlayerDrone.heavyStandAnim) {
			if (target == null) {
				animation.play(Constants.PlayerDrone.heavyStandAnim, true, standloop);
			} else {
				animation.play(Constants.PlayerDrone.heavyAttackAnim, false, attackloop);
			}
		} else if (animationID == Constants.PlayerDrone.heavyAttackAnim) {
			animation.play(Constants.PlayerDrone.heavyStandAnim, false, standloop);
		}
	}

	@Override
	public void delayedUpdate() {
		// A disabled drone holds no target; otherwise the nearest one within 5000 is chosen.
		target = disabled ? null : PolygonMap.getInstance().findNearestTarget(position, 5000, null);
	}

	@Override
	public boolean onCollision(GameObject otherObject) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		if (animation.animationId != Constants.PlayerDrone.heavyDeathAnim)
			paintAmmo(polygonSpriteBatch,point);
		SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton, point);
	}

	@Override
	public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {

	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void update() {
		// The gun turns toward the angle computed on the previous frame
		float pointToLook = aimAngle;
		if (ammo <= 0) {

			animation.play(Constants.PlayerDrone.heavyDeathAnim, false, 1);
		} else if (target != null) {
			// The muzzle position is copied into the reused aimPoint instead of allocating a new
			// point each frame.
			aimPoint.setXY(muzzleBone.getWorldX(), muzzleBone.getWorldY());
			aimAngle = (float) Utility.negatedAngleBetween(aimPoint, target.position);
			faceTarget(target);
			// When facing left, the angle is mirrored for the flipped skeleton; for example, 30
			// becomes 150.
			if (facingDirection == -1)
				pointToLook = 180 - pointToLook;
		} else {
			animation.play(Constants.PlayerDrone.heavyStandAnim, false, standloop);
			matchPlayerFacing();
			// With no target, the gun returns toward rotation 0.
			pointToLook = 0;
		}

		if (explosions != null)
			explosions.update();
		// Blends the bone's current rotation toward pointToLook with factor 0.05 on each update,
		// instead of setting it directly.
		float lerpedRotation = Utility.lerpAngle(heavyBone.getRotation(), pointToLook, .05f);
		heavyBone.setRotation(lerpedRotation);
		// Flip is applied after the bone rotation and before advance, so the advanced pose uses
		// both.
		animation.skeleton.skeleton.setFlipX(facingDirection == -1);
		animation.advance();
	}

	@Override
	public void updateObjectBounds() {
		// A 200 by 200 box centred on position.
		left = position.x - 100;
		right = position.x + 100;
		top = position.y - 100;
		bottom = position.y + 100;
	}

	public HeavyDrone(float x, float y) {
		// Entity id 87 matches the ownership check in spawn.
		super(87, x, y);
		Bullet.initRocketPool();
		// Ammo comes from shop description index 1 and damage from index 0; both must parse as
		// numbers.
		ammo = maxAmmo = Integer.parseInt(InformationCenter.getItemDescription(1, "heavyDrone"));
		callDelayedUpdateEvery(30);
		damage = Float.parseFloat(InformationCenter.getItemDescription(0, "heavyDrone"));
		// Both bones are looked up by name; update and fireRocket use them without null checks.
		muzzleBone = animation.skeleton.skeleton.findBone("bone13");
		heavyBone = animation.skeleton.skeleton.findBone("heavyBone");
		animation.skeleton.setMixByIds(Constants.PlayerDrone.heavyStandAnim, Constants.PlayerDrone.heavyAttackAnim, .1f);
		animation.skeleton.setMixByIds(Constants.PlayerDrone.heavyAttackAnim, Constants.PlayerDrone.heavyStandAnim, .1f);
		loadAnimationLoops();
		initExplosions(heavyConfig);
		animation.play(Constants.PlayerDrone.heavyStandAnim, false, standloop);
		aimPoint = new Point();
	}

	/**
	 * Triggers the existing heavy drone and returns false if the player has one; otherwise it
	 * spawns one at the player's position and returns true.
	 */
	public static boolean spawn() {
		if (ViewGameplay.player.hasDrone(87)) {
			ViewGameplay.player.triggerDrone(87);
			return false;
		}
		Point position = ViewGameplay.player.position;
		HeavyDrone drone = new HeavyDrone(position.x, position.y);
		addToGameplay(drone, "HeavyDrone" + drone.UID);

		return true;
	}

	public static void clearConfig() {
		heavyConfig = null;
	}

	public static void loadConfig() {
		heavyConfig = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/HeavyDrone.csv");
	}

	/**
	 * Releases the config before dropping it, whereas clearConfig only nulls the field.
	 */
	public static void _deallocateStatic() {
		if (heavyConfig != null)
			heavyConfig.release();
		heavyConfig = null;
	}

	@Override
	public void playAttack() {
		animation.play(Constants.PlayerDrone.heavyStandAnim, true, -1);

	}

	@Override
	public void playIdle() {
		animation.play(Constants.PlayerDrone.heavyStandAnim, true, standloop);

	}
}
