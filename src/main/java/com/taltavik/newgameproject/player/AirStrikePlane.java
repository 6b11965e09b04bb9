/*
 * Drives an air-strike plane that crosses the level from the left edge of the painted map, bobbing
 * on a sine wave around a height tied to the camera view, and drops a bomb each time its timer
 * fires. Every enemy it touches takes airstrike damage once, tracked in a static map shared by all
 * planes and cleared whenever a plane is constructed. The CSV config is loaded once and kept
 * static; _deallocateStatic releases it and _initStatic nulls both statics so the next plane
 * recreates them. The plane marks itself for removal once it passes the right edge by its own
 * width.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikePlane extends GameObject {
	/**
	 * Degrees added to wobblePhase per update, so a full bob takes 240 updates.
	 */
	final float wobbleSpeed = 1.5f;

	public float wobblePhase;
	public float wobbleAmplitude;
	public Bone explosionBone;
	public Timer bombTimer;
	public float bombInterval;
	public BulletData bulletData;
	public static ConfigrationAttributes config;
	/**
	 * Keyed by entity UID, so repeated contacts with the same enemy deal no further damage.
	 */
	public static DictionaryKeyValue<Integer, Entity> hitEnemies;

	public AirStrikePlane() {
		super(312);

		BitmapCacher.loadAirstriker();

		loadConfig();
		initialize();
		updateObjectBounds();
		drawOrder = ViewGameplay.player.drawOrder + 2.0f;

		// Created on first use; clearing it here lets a new plane hit enemies that an earlier
		// plane already struck.
		if(hitEnemies == null) hitEnemies = new DictionaryKeyValue<>();
		hitEnemies.clear();
		Bullet.initAirStrikeBombPool();
	}

	private void loadConfig() {
		// Loaded once and shared; hp, bomb interval and speed are copied from it on every
		// construction.
		if(config == null) {
			config = new ConfigrationAttributes("Configs/GameObjects/Player/AirStrikePlane.csv");
		}

		currentHP = maxHP = config.hp;
		bombInterval = config.timeInterval;
		movementSpeed = config.speed;
	}

	public void initialize() {
		animation = new SkeletonAnimation(this, BitmapCacher.airstriker);
		animation.play(Constants.AIR_STRIKER.id, false, -1);
		animation.skeleton.skeleton.setFlipX(true);
		explosionBone = animation.skeleton.skeleton.findBone("explosionBone1");

		collision = new CollisionAABB(this);
		collision.setLayerName("bulletIgnorePlatform");

		position.x = PolygonMap.paintRect.getLeft();
		// Starting height only; the first update recomputes y from the wobble.
		position.y = CameraController.getViewY() - CameraController.getViewHeight() * 0.15f;

		velocity.x = Player.runSpeed * 2;
		velocity.y = 1;
		wobblePhase = 0;
		wobbleAmplitude = 100;

		// Must follow loadConfig, which sets bombInterval.
		bombTimer = new Timer(bombInterval);
		bombTimer.play();
		bulletData = new BulletData();
	}

	@Override
	public boolean onCollision(final GameObject otherGO) {
		if (otherGO.isEnemy && hitEnemies.get(otherGO.getUID()) == null) {
			hitEnemies.put(otherGO.getUID(), otherGO);

			// The upgrade is rolled on each hit, so damage can differ between enemies.
			otherGO.takeDamage(this, hasBombUpgrade() ? PlayerProfile.airstrikeDamageBonus : PlayerProfile.airstrikeDamage);
		}
		return false;
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void paint(final PolygonSpriteBatch PP, final Point pointCamera) {
		SpineSkeleton.drawAt(PP, animation.skeleton.skeleton, pointCamera);
		collision.debugRender(PP, pointCamera);
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void update() {
        Player player = ViewGameplay.player;

		if(player.autoMove) {
			// Keeps pace with the player's automatic scrolling on top of the plane's own movement.
			position.x += player.autoMoveSpeed;
		}

		if(position.x > PolygonMap.paintRect.getRight() + animation.getWidth()) {
			setRemove(true);
		}

        wobblePhase += wobbleSpeed;
        // Example: at phase 90 the sine is 1, so y is the base (viewY minus 30% of the view
        // height) plus 100; at phase 270 it is the base minus 100.
        position.y = (float) (CameraController.getViewY() - CameraController.getViewHeight() * 0.3 + wobbleAmplitude * Math.sin(Math.toRadians(wobblePhase)));


		GameObjectUtils.moveForward(this);

		if(bombTimer.update()) dropBomb();

		animation.advance();
		collision.updateBounds();
	}

	@Override
	public void animationStateComplete(final int currentState) {

	}

	@Override
	public void animationEvent(final int trackId, final float trackTime, final String actionName) {

	}

	private void dropBomb() {
		boolean hasUpgrade = hasBombUpgrade();

		// The bomb starts at the explosion bone, offset by half the animation height, and its
		// upgrade is rolled separately from collision damage.
		bulletData.set(explosionBone.getWorldX(), explosionBone.getWorldY() + animation.getHeight() / 2, 0, velocity.y, 2, 2, 270, hasUpgrade ? PlayerProfile.airstrikeDamageBonus : PlayerProfile.airstrikeDamage, hasUpgrade, drawOrder - 1f);

		AirStrikeBomb.spawn(bulletData);
	}

	public boolean hasBombUpgrade() {
		// A fresh chance roll on every call, using PlayerProfile.airstrikeInterval as the chance.
		return ViewGameplay.player.rollCriticalChance(PlayerProfile.airstrikeInterval);
	}

	public boolean deallocating = false;
	@Override
	public void _deallocateClass() {
		// Guards against re-entry while the base deallocation runs; the flag is cleared afterwards
		// so a later call still proceeds.
		if(deallocating) return;
		deallocating = true;

		if(bulletData != null) bulletData.deallocate();
		bulletData = null;
		if(bombTimer != null) bombTimer.dispose();
		bombTimer = null;

		explosionBone = null;

		super._deallocateClass();
		deallocating = false;
	}
	@Override
	public void deallocate() {

	}

	public static void _deallocateStatic() {
		if(config != null) config.release();
		config = null;

		if(hitEnemies != null) {
			// Deallocates every enemy still recorded before the map is dropped.
			Iterator<Integer> iterator = hitEnemies.keyIterator();
			while(iterator.moveNext()) {
				if(hitEnemies.get(iterator.getCurrent()) != null){
					hitEnemies.get(iterator.getCurrent())._deallocateClass();
				}
			}
			hitEnemies.clear();
		}
		hitEnemies = null;
	}

	public static void _initStatic() {
		// Nulls the statics without releasing them, so the next constructor loads a new config and
		// creates a new map.
		config = null;
		hitEnemies = null;
	}
}
