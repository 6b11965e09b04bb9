/*
 * A player drone with two muzzles that fires bullets through PlayerMachineGunBullet.spawn. The
 * muzzles alternate by ammo parity. delayedUpdate, scheduled with callDelayedUpdateEvery(30),
 * picks the nearest target. update aims from the drone's centre and turns the left and right bones
 * together toward that angle. Animation event 10 fires one bullet, aimed from the chosen muzzle.
 * Unlike the other drones, animationStateComplete has no out-of-ammo branch, so only update starts
 * the death animation, whose completion removes the drone. machineGunConfig must be loaded before
 * construction.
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
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunDrone extends Drone {
	public static ConfigrationAttributes machineGunConfig;

	public Bone firstMuzzleBone;
	public Bone secondMuzzleBone;
	public Bone leftBone;
	public Bone rightBone;
	public boolean inDeallocate=false;
	public Entity target;
	public Point aimPoint;
	public float aimAngle;
	/**
	 * Angle toward the target computed in update from the drone's position.
	 */
	public float targetRotation;
	/**
	 * Rotation the bones actually hold; it moves toward the look angle each frame.
	 */
	public float currentRotation;

	private void loadAnimationLoops() {
		standloop = readIntConfig(machineGunConfig, "standLoop");
		attackloop = readIntConfig(machineGunConfig, "attackLoop");
	}

	private void fireBullets() {
		if (target == null) {
			return;
		}
		// Alternate between the two muzzles depending on remaining ammo
		Point firePoint = new Point();
		// Even ammo fires from the first muzzle and odd ammo from the second. For example, 10
		// rounds fires from the first, and after a successful shot 9 fires from the second. A
		// failed spawn keeps the same parity, so the next shot uses the same muzzle.
		if (ammo % 2 == 0) {
			firePoint.x = firstMuzzleBone.getWorldX();
			firePoint.y = firstMuzzleBone.getWorldY();
		} else {
			firePoint.x = secondMuzzleBone.getWorldX();
			firePoint.y = secondMuzzleBone.getWorldY();
		}

		// The aim is taken from the chosen muzzle, so the two barrels converge on the target.
		aimAngle = (float) Utility.negatedAngleBetween(firePoint, target.position);
		// cos and negated sin turn the degree angle into a direction; 0 gives (1, 0).
		float dx = Utility.cosDeg(aimAngle);
		float dy = -Utility.sinDeg(aimAngle);
		bulletData.set(firePoint.x, firePoint.y, dx, dy, getScaleX(),
				getScaleY(), aimAngle - 180, damage, false, drawOrder + 1);
		// Unlike the other drones, this sets bulletType as well as bulletState.
		bulletData.bulletType = Constants.BulletState.machineGunType;
		bulletData.bulletState = Constants.BulletState.machineGunState;
		bulletData.owner = this;
		Bullet playerBullet = PlayerMachineGunBullet.spawn(bulletData);
		// Only a spawned bullet is flagged for accuracy and, unless infiniteAmmo is on, costs one
		// ammo.
		if (playerBullet != null) {
			playerBullet.hasRegisteredForAccuracy = true;
		}
		if (playerBullet != null && !Debug.infiniteAmmo) {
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
	 * Deallocates the target, drops all four bone references and disposes aimPoint before the base
	 * release; inDeallocate blocks reentry.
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
		firstMuzzleBone =null;
		secondMuzzleBone =null;
		leftBone =null;
		rightBone =null;
		if(aimPoint!=null)
			aimPoint.dispose();
		aimPoint =null;
		super._deallocateClass();

		inDeallocate=false;
	}

	@Override
	public void animationEvent(int id, float trackTime, String animationName) {
		// Event 60 restarts the explosion timer, event 70 stops it and spawns blasts at the bones,
		// and event 10 fires one bullet.
		if (id == 60) {
			explosions.restart();
		} else if (id == 70) {
			explosions.stopTimer();
			explosions.spawnAtBones();
		} else if (id == 10) {
			fireBullets();
		}
	}

	@Override
	public void animationStateComplete(int animationID) {
		// Finishing the death animation removes the drone. Finishing stand leads to attack if a
		// target exists and otherwise loops stand, and finishing attack goes back to stand.
		if (animationID == Constants.PlayerDrone.machineGunDeathAnim) {
			setRemove(true);
			player.removeDrone(this);
		} else if (animationID == Constants.PlayerDrone.machineGunStandAnim) {
			if (target == null) {
				animation.play(Constants.PlayerDrone.machineGunStandAnim, true, standloop);
			} else {
				animation.play(Constants.PlayerDrone.machineGunAttackAnim, false, attackloop);
			}
		} else if (animationID == Constants.PlayerDrone.machineGunAttackAnim) {
			animation.play(Constants.PlayerDrone.machineGunStandAnim, false, standloop);
		}
	}

	@Override
	public void delayedUpdate() {
		// Disabled drones hold no target; otherwise the nearest within 5000 is taken.
		target = disabled ? null : PolygonMap.getInstance().findNearestTarget(position, 5000, null);
	}

	@Override
	public boolean onCollision(GameObject otherObject) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		if (animation.animationId != Constants.PlayerDrone.machineGunDeathAnim)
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
	public boolean shouldUpdateObject(Rect cameraBounds) {
		return true;
	}

	@Override
	public void update() {
		// The guns turn toward the angle computed on the previous frame
		float pointToLook = targetRotation;
		if (ammo <= 0) {

			animation.play(Constants.PlayerDrone.machineGunDeathAnim, false, 1);
		} else if (target != null) {

			// Aims from the drone's centre rather than a muzzle, so both barrels share one turn
			// angle.
			aimPoint.set(position);
			targetRotation = (float) Utility.negatedAngleBetween(aimPoint, target.position);
			faceTarget(target);
			if (facingDirection == -1)
				pointToLook = 180 - pointToLook;
		} else {
			animation.play(Constants.PlayerDrone.machineGunStandAnim, false, standloop);
			matchPlayerFacing();
			// No target sends the guns back toward 0.
			pointToLook = 0;
		}

		if (explosions != null)
			explosions.update();
		// Blends from the stored currentRotation with factor 0.05 instead of reading a bone, so
		// both bones stay in step.
		float currentRotationTemp = Utility.lerpAngle(currentRotation, pointToLook, .05f);
		currentRotation = currentRotationTemp;
		float dx = -6;
		// Subtracting dx of -6 adds 6 degrees, so a currentRotation of 20 sets both bones to 26.
		rightBone.setRotation(currentRotationTemp - dx);
		leftBone.setRotation(currentRotationTemp - dx);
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

	public MachineGunDrone(float x, float y) {
		// Entity id 86 is the id spawn checks for an existing machine-gun drone.
		super(86, x, y);
		Bullet.initPlayerMachineGunBulletPool();
		// Ammo is parsed from shop description index 1 and damage from index 0.
		maxAmmo = ammo = Integer.parseInt(InformationCenter.getItemDescription(1, "machineGunDrone"));
		callDelayedUpdateEvery(30);
		damage = Float.parseFloat(InformationCenter.getItemDescription(0, "machineGunDrone"));
		loadAnimationLoops();
		initExplosions(machineGunConfig);
		// The muzzle and turning bones are found by name; fireBullets and update use them without
		// null checks.
		firstMuzzleBone = animation.skeleton.skeleton.findBone("bone14");
		secondMuzzleBone = animation.skeleton.skeleton.findBone("bone26");
		leftBone = animation.skeleton.skeleton.findBone("leftBone");
		rightBone = animation.skeleton.skeleton.findBone("rightBone");
		animation.skeleton.setMixByIds(Constants.PlayerDrone.machineGunStandAnim, Constants.PlayerDrone.machineGunAttackAnim, .1f);
		animation.skeleton.setMixByIds(Constants.PlayerDrone.machineGunAttackAnim, Constants.PlayerDrone.machineGunStandAnim, .1f);
		animation.play(Constants.PlayerDrone.machineGunStandAnim, false, standloop);
		aimPoint = new Point();
	}

	/**
	 * Re-triggers the existing drone and returns false when the player owns one; otherwise it
	 * creates one at the player's position and returns true.
	 */
	public static boolean spawn() {
		if (ViewGameplay.player.hasDrone(86)) {
			ViewGameplay.player.triggerDrone(86);
			return false;
		}
		Point position = ViewGameplay.player.position;
		MachineGunDrone drone = new MachineGunDrone(position.x, position.y);
		addToGameplay(drone, "MachineGunDrone" + drone.UID);

		return true;
	}

	public static void clearConfig() {
		machineGunConfig = null;
	}

	public static void loadConfig() {
		machineGunConfig = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
	}

	/**
	 * Releases the config before clearing it, unlike clearConfig.
	 */
	public static void _deallocateStatic() {
		if (machineGunConfig != null)
			machineGunConfig.release();
		machineGunConfig = null;
	}

	@Override
	public void playAttack() {
		animation.play(Constants.PlayerDrone.machineGunStandAnim, true, -1);

	}

	@Override
	public void playIdle() {
		animation.play(Constants.PlayerDrone.machineGunStandAnim, true, standloop);

	}
}
