/*
 * Runs death explosions for an owner object. The constructor keeps the given bones whose names
 * contain "explosion" and uses them as the default spawn bones. Any skeleton event whose int value
 * is 70 replaces those spawn bones with the bone names listed in its string, and the last such
 * event wins. restart clears the counter and plays the timer; each update in which the timer fires
 * spawns a random explosion id at a random explosion bone. spawnAtBones emits vfxId at every spawn
 * bone at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class DieExplosions {
	public GameObject owner;
	public Timer timer;
	public Array<Bone> explosionBones;
	public Array<Bone> spawnBones;
	public int[] explosionIds;
	public int vfxId;
	/**
	 * explosionCount goes up by one for each timed explosion and is cleared by restart.
	 */
	public int maxExplosions = 2, explosionCount;
	public boolean isDeallocating = false;

	/**
	 * The owner must already have its animation, because loadSpawnBones reads the owner's skeleton
	 * events.
	 */
	public DieExplosions(GameObject owner, int[] explosionIds, int vfxId, float timerDuration, Array<Bone> explosionBones) {
		this.owner = owner;
		this.explosionIds = explosionIds;
		this.vfxId = vfxId;
		timer = new Timer(timerDuration);
		findExplosionBones(explosionBones);
		loadSpawnBones();
	}

	public void deallocate() {
		if (isDeallocating) {
			return;
		}
		isDeallocating = true;
		explosionBones = null;
		spawnBones = null;
		if (timer != null) {
			timer.dispose();
		}
		timer = null;
		if (owner != null) {
			// Deallocating this helper also deallocates its owner.
			owner._deallocateClass();
		}
		owner = null;
		isDeallocating = false;
	}

	public void spawnAtBones() {
		for (int i = 0; i < spawnBones.size; i++) {
			Bone bone = spawnBones.get(i);
			Entity explosion = VFX.createVFX(vfxId, bone,false, 1, owner, true);
			if (explosion != null)
				explosion.setScale(bone.getScaleX(), bone.getScaleY());
		}
	}

	public void stopTimer() {
		timer.stop();
	}

	public final void loadSpawnBones() {
		// Aliases the explosion bone array rather than copying it, so the default spawn bones are
		// the same array.
		spawnBones = explosionBones;
		Array<EventData> events = owner.animation.skeleton.skeleton.getData().getEvents();
		for (int i = 0; i < events.size; i++) {
			EventData event = events.get(i);
			if (event.getInt() != 70) {
				continue;
			}
			String eventName = event.getString();
			if (eventName == null || eventName.isEmpty()) {
				continue;
			}
			// comma-separated list of bone names
			String[] boneNames = Utility.splitString(eventName, ",");
			// Each matching event starts a new array, so only the last event with int value 70
			// decides the spawn bones.
			spawnBones = new Array<Bone>();
			for (int j = 0; j < boneNames.length; j++) {
				Bone spawnBone = owner.animation.skeleton.skeleton.findBone(boneNames[j].trim());
				spawnBones.add(spawnBone);
			}
		}
	}

	public final void spawnRandomExplosion() {
		// Needs at least one explosion bone and one explosion id to pick from.
		int index = PlatformService.randomIntBelow(explosionBones.size);
		Bone bone = explosionBones.get(index);
		int randomIndex = PlatformService.randomIntBelow(explosionIds.length);
		Entity explosion = VFX.createVFX(explosionIds[randomIndex], bone, false, 1, owner);
		if (explosion != null)
			explosion.setScale(bone.getScaleX(), bone.getScaleY());
	}

	public final void findExplosionBones(Array<Bone> bones) {
		explosionBones = new Array<Bone>();
		for (int i = 0; i < bones.size; i++) {
			// Bone.toString gives the bone name, so any name containing the word, such as
			// "explosion2", matches.
			if (bones.get(i).toString().contains("explosion")) {
				explosionBones.add(bones.get(i));
			}
		}
	}

	public void restart() {
		explosionCount = 0;
		timer.play();
	}

	public void update() {
		// An explosion spawns only on frames where the timer reports that it fired.
		if (timer.update()) {
			explosionCount++;
			spawnRandomExplosion();
		}
	}
}
