/*
 * Rideable truck decoration that falls under simple physics and lets human enemies stand on it.
 * initialize plays the truck animation flipped horizontally and poses it once. It then builds a
 * bounding-box collision on the "rideableVehicle" layer and caches two box indexes and two deck
 * bones. When a human enemy collides, snapObjectToTruck picks the front or back bone depending on
 * whether the first bounding box is in the current collision list. It then pins a falling object's
 * bottom to that bone's height.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class DecorationTruck  extends GameObject {
	public Bone frontBone, backBone;
	public int boundingBoxIndex, boundingBox2Index;

	public boolean isDeallocating = false;
	public Bone activeBone;

	public boolean isOnTruck() {
		// The object counts as on the truck when a collision with the same id as the "boundingbox"
		// box is in the current collision list.
		Collision boundingBox = collision.spineAabb.getBox(boundingBoxIndex);
		Iterator iterator = collision.spineAabb.collisionList.iterator();
		while (iterator.moveNext()) {
			if (((Collision) iterator.getCurrent()).collisionId == boundingBox.collisionId) {
				return true;
			}
		}
		return false;
	}

	public final void snapObjectToTruck(GameObject gameObject) {
		if (isOnTruck()) {
			activeBone = frontBone;
		} else {
			activeBone = backBone;
		}
		// Snaps only objects still in the air whose bottom, at y plus half the height, is past the
		// bone. For example, bone y 300, height 40 and object y 290 give a bottom of 310, so y
		// becomes 280, vertical velocity 0 and the object is grounded.
		if (gameObject.position.y + gameObject.collision.getHeight() / 2 > activeBone.getWorldY() && gameObject.isOnGround == false) {
			gameObject.velocity.y = 0;
			gameObject.isOnGround = true;
			gameObject.position.y = activeBone.getWorldY() - gameObject.collision.getHeight() / 2;
		}
	}



	public DecorationTruck(EntityMapInfo mapInfo) {
		super(9001, mapInfo);
		// The truck skeleton data must be loaded before initialize builds the animation from it.
		BitmapCacher.loadArmyTruck();
		initialize();
	}

	@Override
	public void _deallocateClass() {
		if (isDeallocating) {
			return;
		}
		isDeallocating = true;
		frontBone = null;
		backBone = null;
		activeBone = null;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void animationEvent(int trackIndex, float duration, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void deallocate() {

	}

	public void initialize() {
		animation = new SkeletonAnimation(this, BitmapCacher.armyTruck, true);
		animation.play(Constants.ARMY_TRUCK.id, false, -1);
		animation.skeleton.skeleton.setFlipX(true);
		animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
		// Advancing once poses the skeleton, so the collision built next reads posed boxes.
		animation.advance();

		collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);
		boundingBoxIndex = this.collision.spineAabb.getIndex("boundingbox");
		boundingBox2Index = this.collision.spineAabb.getIndex("boundingbox2");
		collision.setLayerName("rideableVehicle");
		// applyPhysics uses a gravity of 1 and caps falling speed at 4.
		gravity = 1;
		maxVelocityY = 4;

		// Front deck uses "bone2" and back uses "A"; snapObjectToTruck switches between them.
		frontBone = animation.skeleton.skeleton.findBone("bone2");
		backBone = animation.skeleton.skeleton.findBone("A");
	}

	@Override
	public boolean onCollision(GameObject gameObject) {
		// Only human enemies are snapped, and returning false adds no other response.
		if (gameObject.isEnemy && gameObject.enemy.isHuman) {
			snapObjectToTruck(gameObject);
		}
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
		SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cameraPoint);
		collision.debugRender(polyBatch, cameraPoint);
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void update() {
		// Order matters: physics moves the truck, then the pose advances, then collision bounds
		// follow the new pose.
		GameObjectUtils.applyPhysics(this);
		this.animation.advance();
		collision.updateBounds();
	}
}
