/*
 * Shows a target-lock marker: a skeleton animation drawn one layer above the player at a given
 * point. createAndAdd builds one and registers it in the map's entity list so it is updated and
 * painted. moveTo repositions it, and update only advances the animation.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CrossHair extends GameObject
{
	public static final int targetLockAnimation = PlatformService.hashString("targetLock");

	public CrossHair(float x, float y)
	{
		super(311);
		// Draw order is copied from the player only at construction, so the marker sits one layer
		// above the player's order at that moment.
		drawOrder = ViewGameplay.player.drawOrder + 1;
		position.setXYZ(x, y, drawOrder);
		animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
		// The skeleton root is scaled to a third of the object's own horizontal scale.
		animation.skeleton.skeleton.getRootBone().setScale(getScaleX()/3);
		animation.play(targetLockAnimation, false, 1);
	}

	public static CrossHair createAndAdd(float x, float y)
	{
		// Without the add on the next line the marker would not be part of the map's entities.
		CrossHair hair = new CrossHair(x, y);
		PolygonMap.getInstance().allEntities.add(hair);
		return hair;
	}

	public void moveTo(float x, float y)
	{
		position.x = x;
		position.y = y;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String name) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public boolean onCollision(GameObject other) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch g, Point cameraOffset) {
		SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraOffset);
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void update() {
		animation.advance();
	}
}
