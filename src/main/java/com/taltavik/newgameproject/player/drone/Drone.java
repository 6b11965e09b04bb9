/*
 * Abstract base for the player's drones. The constructor loads the shared drone bitmaps, binds the
 * drone to the current player, and creates its position, velocity, skeleton animation and a
 * reusable BulletData. Subclass spawn methods call addToGameplay to register a new drone with both
 * the player and the map. The class also provides facing helpers, the ammo counter drawing,
 * integer config reading and the death explosions built from a config. _deallocateClass releases
 * the explosions, player reference and bullet data behind a reentrancy flag.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public abstract class Drone extends GameObject {

	public int ammo;
	public int maxAmmo;
	public DieExplosions explosions;
	public Player player;
	public BulletData bulletData;
	public boolean deallocating = false;
	public Drone(int entityID, float x, float y) {
		super(entityID);
		BitmapCacher.loadPlayerDrones();
		player = ViewGameplay.player;
		position = new Point(x, y);
		// The animation is built from the shared drone bitmaps, so loadPlayerDrones must run
		// first.
		animation = new SkeletonAnimation(this, BitmapCacher.drones, true);
		isDrone = true;
		velocity = new Point();
		bulletData = new BulletData();
	}


	public abstract void playAttack();

	public abstract void playIdle();

	/**
	 * Registers with the player before the map, and draws the drone one layer above the player.
	 */
	public static void addToGameplay(Drone drone, String droneName) {
		ViewGameplay.player.addDrone(drone);
		drone.drawOrder = ViewGameplay.player.drawOrder + 1;
		// addToList puts the drone in the map's entities and game objects, once
		EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), drone, droneName, null);
	}

	public void moveHorizontally(float dx) {
		position.x += dx;
	}

	// Draws the ammo icon above the drone with the remaining ammo count beside it
	public void paintAmmo(PolygonSpriteBatch spriteBatch, Point cc){
		// The position is made relative to the camera point cc. For example, position (500,300)
		// with cc (400,200) puts the icon at px 90 and the line at py 0. The icon is centred
		// vertically on that line, and the white count starts 5 pixels past the icon's right edge
		// at scale 1.5.
		float px = position.x - cc.x;
		float py = position.y - cc.y;
		px -= 10;
		py -= 100;
		Bitmap.drawBitmap(spriteBatch, BitmapCacher.ammoIcon, px, py - BitmapCacher.ammoIcon.getHeight() / 2);
		px += BitmapCacher.ammoIcon.getWidth();
		px += 5;
		HUDManager.font.drawTinted("" + ammo, spriteBatch, px, py - HUDManager.font.lineHeight / 2, 255, 255, 255, 255, 1.5f);
	}

	public void matchPlayerFacing(){
		facingDirection=ViewGameplay.player.facingDirection ;
	}
	public void faceTarget(Entity target) {
		// A target at exactly the same x counts as to the right, giving 1.
		facingDirection = target.position.x < position.x ? -1 : 1;
	}

	/**
	 * The value is cast to String and parsed; a missing key or non-integer text throws
	 * NumberFormatException.
	 */
	public int readIntConfig(ConfigrationAttributes attr, String key) {
		return Integer.parseInt((String) attr.attributes.get(key));
	}

	public void initExplosions(ConfigrationAttributes attr) {
		// The bones are read before the null check; a null config leaves explosions null, which
		// update methods test for.
		Array explosionBones = animation.skeleton.skeleton.getBones();
		if (attr == null) {
			return;
		}

		// With randomBlasts set, its comma-separated names are used; otherwise two default names
		// are used. Each name is hashed into the id array.
		String[] blastNames = (attr.randomBlasts != null) ? Utility.splitString(attr.randomBlasts, ",") : new String[]{"smallBlast", "inAirExplosionBIG"};
		int[] randomBlasts = new int[blastNames.length];
		for (int i = 0; i < randomBlasts.length; i++) {
			randomBlasts[i] = PlatformService.hashString(blastNames[i]);
		}
		int finalBlast = attr.bigBlast != null ? PlatformService.hashString(attr.bigBlast) : VFX.SMALL_BLAST;
		// A dieBlastTime of 0 is treated as unset and becomes 0.2.
		float blastDuration = attr.dieBlastTime == 0 ? 0.2f : attr.dieBlastTime;
		explosions = new DieExplosions(this, randomBlasts, finalBlast, blastDuration, explosionBones);
	}

	public void resetAmmo(){
		ammo=maxAmmo;
	}

	// A disabled drone keeps following the player but looks for no target until it is enabled.
	public boolean disabled;

	public void disable() {
		disabled = true;
	}

	public void enable() {
		disabled = false;
	}
	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	/**
	 * The flag makes a reentrant call return immediately and is reset at the end, so a later call
	 * runs the full release again.
	 */
	@Override
	public void _deallocateClass() {
		if(deallocating)
			return;
		deallocating = true;

		if (explosions != null)
			explosions.deallocate();
		explosions = null;

		if (player != null)
			player._deallocateClass();
		player = null;

		if (bulletData != null)
			bulletData.deallocate();
		bulletData = null;

		super._deallocateClass();

		deallocating = false;
	}
}
