/*
 * Runs short-lived Spine marker effects drawn from a shared object pool. createPool must run
 * before spawn. spawn takes an instance, resets it at a position with the named animation, gives
 * it a random draw order and registers it with the map. loadDurations stores the length of each
 * marker animation by name for getDuration. Each frame an instance advances its animation,
 * following a parent bone if one is set. It marks itself for removal when the animation state
 * completes, and onDestroy returns it to the pool; _deallocateStatic tears down every pooled
 * instance.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBulletMarker  extends GameObject
{
	/**
	 * Maps animation name to its float duration; stays null until loadDurations runs.
	 */
	public static DictionaryKeyValue  durations;
	/**
	 * Shared by every marker; stays null until createPool runs and is set back to null by
	 * _deallocateStatic.
	 */
	public static ObjectPool bulletPool;

	public static CustomBulletMarker spawn(float x, float y, String animName, float adn) {
		// The pool can run out, so spawn then returns null and every caller must check for it.
		CustomBulletMarker b = (CustomBulletMarker) bulletPool.obtain(CustomBulletMarker.class);
		if (b == null) {
			Bullet.showBulletPoolEmptyMsg("CustomBulletMarker");
			return null;
		}
		b.init(x, y, animName);
		// The random draw order spreads overlapping markers between 90 and 190 so they do not
		// share one layer.
		b.drawOrder = PlatformService.randomIntRange(90, 190);
		EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), b, null);
		return b;
	}

	public static float getDuration(String animName)
	{
		// Needs loadDurations to have run first, because durations is null until then.
		return (float)durations.get(animName);
	}

	public static void createPool() {
		// Repeated calls keep the existing pool, so the preallocated instances are created once.
		if (bulletPool != null) return;
		try {
			bulletPool = new ObjectPool();
			bulletPool.preallocate(CustomBulletMarker.class, 10);
		} catch (Exception e) {
			Debug.logInfo("Error creating bulletPool for Custom Bullets");
			e.printStackTrace();
		}
	}

	public static void loadDurations()
	{
		// Loads only once, so later calls do not reread the skeleton data.
		if(durations != null)
			return;

		durations = new DictionaryKeyValue();
		Array<Animation> anims = BitmapCacher.marker.skeletonData.getAnimations();
		for(int i = 0;i<anims.size;i++)
		{
			com.esotericsoftware.spine.Animation currAnim = anims.get(i);
			float duration = currAnim.getDuration();
			durations.put(currAnim.getName(), duration);
		}
	}

	public static void _deallocateStatic() {
		if (bulletPool != null) {
			// Each pool value is a list of pooled markers, deallocated one by one before the list
			// is cleared.
			Object[] lists = bulletPool.pools.values();
			for (int i = 0; i < bulletPool.pools.size(); i++) {
				ArrayList list = (ArrayList) lists[i];
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j) != null) {
						((CustomBulletMarker) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			bulletPool.deallocatePools();
		}
		bulletPool = null;
	}

	public CustomBulletMarker() {
		super(-1);
		// Each instance gets its own skeleton state over the shared marker data, so poses are not
		// shared.
		animation = new SkeletonAnimation(this, BitmapCacher.marker);
	}

	public void setParentBone(Bone parentBone) {
		this.parentBone = parentBone;
	}

	public final void init(float x, float y, String animName) {
		this.position.setXY(x, y);
		// A reused instance must not keep following the bone set by its previous user.
		parentBone = null;
		// Resetting to the setup pose before play keeps bone transforms left by the last animation
		// out of the new one.
		animation.skeleton.skeleton.setToSetupPose();
		animation.play(PlatformService.hashString(animName), true, 1);
		setRemove(false);
	}

	@Override
	public void animationEvent(int trackIndex, float duration, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {
		// Finishing the animation only flags removal; returning the instance to the pool happens
		// in onDestroy.
		setRemove(true);
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public boolean onCollision(GameObject gameObject) {
		return false;
	}

	@Override
	public void onDestroy() {
		bulletPool.release(this);
	}

	@Override
	public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
		if ((parent != null) && parent.isEnemy && (parent.currentHP <= 0))
			return; //don't paint bullets specific to a dead enemy
		SpineSkeleton.drawAt(polyBatch, animation.skeleton.skeleton, cameraPoint);
	}

	@Override
	public void resetGameObject() {
	}

	@Override
	public void setDeltaTime(float deltaTime) {
		this.deltaTime = deltaTime;
		// The skeleton speed is driven by the frame's delta time, so animation playback matches
		// game time.
		if (animation != null && animation.skeleton != null)
			animation.skeleton.setSpeed(deltaTime);
	}

	@Override
	public void update() {
		// While attached, the marker copies the bone's world position every frame before
		// advancing.
		if (parentBone != null) {
			position.x = parentBone.getWorldX();
			position.y = parentBone.getWorldY();
		}
		animation.advance();
	}

	@Override
	public void updateObjectBounds() {
		// Fixed 20 by 20 box centred on the position, with top above bottom because top is y minus
		// 10.
		left = position.x - 10.0f;
		right = position.x + 10.0f;
		top = position.y - 10.0f;
		bottom = position.y + 10.0f;
	}
}
