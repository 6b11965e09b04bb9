/*
 * Queues entities during a frame and draws them together through their additive paint path, with
 * one manager for each draw-order slot. Each new manager places itself in the static instances
 * list before the first one with a larger drawOrder, so the list is sorted when each manager joins
 * it. Callers queue entities by list index through addObjectToInstance. paint draws the queue,
 * restores the batch's blend functions and empties the queue.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.ArrayList;

public class AdditiveObjectManager extends GameObject {
	/**
	 * Static, so it outlives any one manager; _initStatic replaces it with an empty list.
	 */
	public static ArrayList<AdditiveObjectManager> instances = new ArrayList<>();
	public ArrayList<Entity> objects;

	public AdditiveObjectManager(EntityMapInfo mapInfo) {
		super(426, mapInfo);
		initialize();
		// keep instances ordered by draw order
		for (int i = 0; i < instances.count(); i++) {
			if (drawOrder < instances.get(i).drawOrder) {
				instances.insert(i, this);
				break;
			}
		}

		// Reached when no larger drawOrder was found, and also when the list is empty.
		if (!instances.contains(this)) {
			instances.add(this);
		}
		updateObjectBounds();
	}

	public static void addObjectToInstance(int index, Entity obj) {
		// index is a position in the sorted instances list, not a drawOrder value.
		AdditiveObjectManager instance = instances.get(index);
		instance.objects.add(obj);
	}

	public static void _initStatic() {
		instances = new ArrayList<>();
	}

	@Override
	public void animationEvent(int trackID, float loopCount, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackID) {

	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect _r) {
		return true;
	}

	@Override
	public void deallocate() {

	}

	@Override
	public void delayedUpdate() {

	}

	public void initialize() {
		objects = new ArrayList<Entity>();
	}

	@Override
	public void onCinematicEvent(String eventName, String[] args, Cinematic cinematic) {
		super.onCinematicEvent(eventName, args, cinematic);
		if (eventName.equalsIgnoreCase("drawOrder")) {
			// args[0] must parse as a float, and the new value does not move this manager within
			// instances.
			drawOrder = Float.parseFloat(args[0]);
		}
	}

	@Override
	public boolean onCollision(GameObject otherGameObject) {
		return false;
	}

	@Override
	public void onSwitchEvent(Switch_v2 screenSwitch, String eventName, float multiplier) {
			
		if(eventName.equalsIgnoreCase("drawOrder")) {
			drawOrder = multiplier;
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
		// The blend functions are read before the loop and set back after it, so whatever the
		// entities leave set does not carry over to later draws.
		int srcBlend = polygonSpriteBatch.getBlendSrcFunc();
		int dstBlend = polygonSpriteBatch.getBlendDstFunc();
		for (int i = 0; i < objects.count(); i++) {
			Entity entity = objects.get(i);
			entity.paintAdditiveDirect(polygonSpriteBatch, cameraOffset);
		}
		polygonSpriteBatch.setBlendFunction(srcBlend, dstBlend);
		// Clearing after drawing makes the queue last one frame, so an entity not re-added before
		// the next paint is not drawn.
		objects.clear();
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public boolean shouldAddGameObjectToCell() {
		return false;
	}

	@Override
	public boolean shouldUpdateObject(Rect _r) {
		return true;
	}

	@Override
	public void update() {

	}

	@Override
	public void updateObjectBounds() {
		// A fixed 20 by 20 box around position; the constructor calls this once.
		left = position.x - 10.0f;
		right = position.x + 10.0f;
		top = position.y - 10.0f;
		bottom = position.y + 10.0f;

	}
}
