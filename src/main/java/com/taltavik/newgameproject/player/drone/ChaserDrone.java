/*
 * A player drone that fires bullets through HomingBullet.spawn at the nearest target.
 * delayedUpdate picks the target, and animationStateComplete moves between the stand and attack
 * animations while a target exists. Animation event 10 fires one shot, and each spawned bullet
 * costs one ammo. Once ammo is at or below zero, the death animation plays, and when it finishes
 * the drone is flagged for removal and taken off the player's drone list. loadConfig must run
 * before the constructor, because the constructor reads loop counts and explosion settings from
 * chaserConfig.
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
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDrone extends Drone {
	public static ConfigrationAttributes chaserConfig;
	public Bone muzzleBone;
	public Entity target;
	/**
	 * Hash stored as bulletState on every bullet this drone fires.
	 */
	public static final int playerChaserType = PlatformService.hashString("playerChaser");
	/**
	 * Guard that makes a nested _deallocateClass call return at once; it is cleared when the outer
	 * call finishes.
	 */
	public boolean isDeallocating = false;

	public final void loadAnimationLoops() {
		standloop = readIntConfig(chaserConfig, "standLoop");
		attackloop = readIntConfig(chaserConfig, "attackLoop");
	}

	/**
	 * Reuses the shared bulletData for each shot, so each shot overwrites the values from the
	 * previous one.
	 */
	private void fireHomingBullet() {
		if (target == null) {
			return;
		}
		// facingDirection 1 gives +1 and any other value gives -1, so the shot travels straight
		// left or right.
		float direction = facingDirection == 1 ? 1f : -1f;
		Point firePoint = new Point(muzzleBone.getWorldX(), muzzleBone.getWorldY());
		// Velocity is (±1, 0) with rotation 0, and the bullet is drawn one layer above the drone.
		bulletData.set(firePoint.x, firePoint.y, direction, 0, getScaleX(), getScaleY(), 0, damage, false, drawOrder + 1);
		bulletData.bulletState = playerChaserType;
		bulletData.owner = this;
		Bullet playerChaserBullet = HomingBullet.spawn(bulletData);
		// A null from spawn costs no ammo, and infiniteAmmo also skips the decrement.
		if (playerChaserBullet != null && !Debug.infiniteAmmo) {
			ammo--;
		}
		if(playerChaserBullet!=null) {
			playerChaserBullet.hasRegisteredForAccuracy =true;
		}
	}

	/**
	 * Reports the drone inside any rect, so bounds tests never exclude it.
	 */
	@Override
	public boolean areObjectBoundsInsideRect(Rect rect) {
		return true;
	}

	@Override
	public void deallocate() {
	}

	/**
	 * Clears the muzzle bone and target, deallocating the target first, before the base class
	 * releases the shared drone state.
	 */
	@Override
	public void _deallocateClass() {
		if (isDeallocating)
			return;
		isDeallocating = true;

		muzzleBone = null;
		if (target != null) {
			target._deallocateClass();
		}
		target = null;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void animationEvent(int id, float trackTime, String animationName) {
		// Event 60 restarts the explosion timer, event 70 stops it and spawns blasts at the bones,
		// and event 10 fires one shot.
		if (id == 60) {
			explosions.restart();
		}else if (id == 70) {
			explosions.stopTimer();
			explosions.spawnAtBones();
		}else if (id == 10) {
			fireHomingBullet();
		}
	}

	@Override
	public void animationStateComplete(int animationID) {
		// The death check comes first so finishing the death animation removes the drone. The ammo
		// check comes next, so any other animation that finishes with no ammo left leads into
		// death.
		if (animationID == Constants.PlayerDrone.chaserDeathAnim) {
			setRemove(true);
			player.removeDrone(this);
		} else if (ammo <= 0){
			animation.play(Constants.PlayerDrone.chaserDeathAnim, false, 1);
		} else if (animationID == Constants.PlayerDrone.chaserStandAnim) {
			if (target == null) {
				animation.play(Constants.PlayerDrone.chaserStandAnim, true, standloop);
			} else {
				animation.play(Constants.PlayerDrone.chaserAttackAnim, false, attackloop);
			}
		} else if (animationID == Constants.PlayerDrone.chaserAttackAnim) {
			animation.play(Constants.PlayerDrone.chaserStandAnim, false, standloop);
		}
	}

	@Override
	public void delayedUpdate() {
		// A disabled drone gets a null target; otherwise the nearest target within 5000 of
		// position is chosen.
		target = disabled ? null : PolygonMap.getInstance().findNearestTarget(position, 5000, null);
	}

	@Override
	public boolean onCollision(GameObject otherObject) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		// Compares the animation id with the death animation id, hiding the ammo counter while
		// dying.
		if (animation.animationId != Constants.PlayerDrone.chaserDeathAnim)
			paintAmmo(polygonSpriteBatch,point);
		// The skeleton is drawn after the ammo counter.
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

		// While out of ammo, the death animation is requested every frame; with a target the drone
		// faces it, and otherwise it idles and copies the player's facing.
		if (ammo <= 0) {

			animation.play(Constants.PlayerDrone.chaserDeathAnim, false, 1);
		} else if (target != null) {
			faceTarget(target);
		} else {
			animation.play(Constants.PlayerDrone.chaserStandAnim, false, standloop);
			matchPlayerFacing();
		}

		if (explosions != null)
			explosions.update();

		// The skeleton is mirrored whenever the drone faces left (-1).
		animation.skeleton.skeleton.setFlipX(facingDirection == -1);
		animation.advance();
	}

	@Override
	public void updateObjectBounds() {
		// A 200 by 200 box centred on position; for example, x 500 gives left 400 and right 600.
		left = position.x - 100;
		right = position.x + 100;
		top = position.y - 100;
		bottom = position.y + 100;
	}

	public ChaserDrone(float x, float y) {
		// Entity id 88 is also the id spawn uses to check whether the player already owns this
		// drone.
		super(88, x, y);
		Bullet.initHomingBulletPool();
		// Shop description index 1 is parsed as ammo and index 0 as damage; a non-numeric value
		// throws NumberFormatException.
		ammo = maxAmmo = Integer.parseInt(InformationCenter.getItemDescription(1, "chaserDrone"));
		damage = Float.parseFloat(InformationCenter.getItemDescription(0, "chaserDrone"));
		muzzleBone = animation.skeleton.skeleton.findBone("bone13");
		loadAnimationLoops();
		initExplosions(chaserConfig);
		// Stand and attack blend into each other over 0.1 in both directions.
		animation.skeleton.setMixByIds(Constants.PlayerDrone.chaserStandAnim, Constants.PlayerDrone.chaserAttackAnim, .1f);
		animation.skeleton.setMixByIds(Constants.PlayerDrone.chaserAttackAnim, Constants.PlayerDrone.chaserStandAnim, .1f);
		animation.play(Constants.PlayerDrone.chaserStandAnim, false, standloop);
	}

	/**
	 * Returns false and triggers the existing drone when the player already has one. Otherwise it
	 * builds a drone at the player's position, registers it and returns true.
	 */
	public static boolean spawn() {
		if (ViewGameplay.player.hasDrone(88)) {
			ViewGameplay.player.triggerDrone(88);
			return false;
		}
		Point position = ViewGameplay.player.position;
		ChaserDrone drone = new ChaserDrone(position.x, position.y);
		addToGameplay(drone, "ChaserDrone" + drone.UID);

		return true;
	}

	public static void clearConfig() {
		chaserConfig = null;
	}

	public static void loadConfig() {
		chaserConfig = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
	}

	/**
	 * Unlike clearConfig, this releases the config before dropping it.
	 */
	public static void _deallocateStatic() {
		if (chaserConfig != null)
			chaserConfig.release();
		chaserConfig = null;
	}

	@Override
	public void playAttack() {
		animation.play(Constants.PlayerDrone.chaserStandAnim, true, -1);

	}

	@Override
	public void playIdle() {
		animation.play(Constants.PlayerDrone.chaserStandAnim, true, standloop);
	}
}
