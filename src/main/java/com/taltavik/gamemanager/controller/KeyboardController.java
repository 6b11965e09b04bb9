/*
 * Turns key codes into ControllerListener actions: each mapped key sends a press on key down and a
 * release on key up. The shoot key instead goes through the inherited TapToHoldConverter, and its
 * press carries a screen point from aimAhead(). aimAhead() looks among nearby objects for the
 * closest enemy in front of the player. draw() shows the jump and shoot prompts at two fixed
 * points.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Maps key codes to actions; events use -999 as coordinates because a key has no screen
 * position, except a shot, which aims ahead of the player (aimAhead).
 */
public class KeyboardController extends Controller {
	/**
	 * The prompt positions are computed once from the screen size at construction, so a later size
	 * change does not move them.
	 */
	public final Point leftButton, rightButton;

	public KeyboardController() {
		type=1;

		leftButton = new Point(GameManager.screenWidth * 0.318f, GameManager.screenHeight * 1.1f);
		rightButton = new Point(GameManager.screenWidth * 0.718f, GameManager.screenHeight * 1.1f);

	}

	@Override
	public void onKeyDown(int keyCode) {
		if (keyCode == 114) {
			if (listener != null)
				listener.onActionPressed(AG2Action.UP, -999, -999);
		} else if (keyCode == 115) {
			if (listener != null)
				listener.onActionPressed(AG2Action.DOWN, -999, -999);
		} else if (keyCode == 117) {
			if (listener != null)
				listener.onActionPressed(AG2Action.RIGHT, -999, -999);
		} else if (keyCode == 116) {
			if (listener != null)
				listener.onActionPressed(AG2Action.LEFT, -999, -999);
		} else if (keyCode == 150) {
			HUDHelpPrompts.hideShootPrompt();
			// The listener is not called directly here: tapToHold.press sends the press itself and
			// counts taps, so quick repeats can become a hold whose release is sent later.
			Point target = aimAhead();
			tapToHold.press(target.x, target.y);
		} else if (keyCode == 176) {
			HUDHelpPrompts.hideJumpPrompt();
			if (listener != null)
				listener.onActionPressed(AG2Action.JUMP, -999, -999);
		} else if (keyCode == 166) {
			if (listener != null)
				listener.onActionPressed(AG2Action.QUICK_SHOP, -999, -999);
		} else if (keyCode == 175) {
			if (listener != null)
				listener.onActionPressed(AG2Action.CYCLE_GUNS, -999, -999);
		} else if (keyCode == 104) {
			if (listener != null)
				listener.onActionPressed(AG2Action.USE_TEMPORARY_GUN, -999, -999);
		} else if (keyCode == 105) {
			if (listener != null)
				listener.onActionPressed(AG2Action.USE_PRIMARY_GUN_1, -999, -999);
		} else if (keyCode == 106) {
			if (listener != null)
				listener.onActionPressed(AG2Action.USE_PRIMARY_GUN_2, -999, -999);
		} else if (keyCode == 107) {
			if (listener != null)
				listener.onActionPressed(AG2Action.USE_PISTOL, -999, -999);
		} else if (keyCode == 108) {
			// Codes 108 and 109 both press and release USE_ADRENALINE.
			if (listener != null)
				listener.onActionPressed(AG2Action.USE_ADRENALINE, -999, -999);
		} else if (keyCode == 109) {
			if (listener != null)
				listener.onActionPressed(AG2Action.USE_ADRENALINE, -999, -999);
		} else if (keyCode == 131) {
			if (listener != null)
				listener.onActionPressed(AG2Action.PAUSE, -999, -999);
		}

	}

	@Override
	public void onKeyUp(int keyCode) {

		if (keyCode == 114) {
			if (listener != null)
				listener.onActionReleased(AG2Action.UP, -999, -999);
		} else if (keyCode == 115) {
			if (listener != null)
				listener.onActionReleased(AG2Action.DOWN, -999, -999);
		} else if (keyCode == 117) {
			if (listener != null)
				listener.onActionReleased(AG2Action.RIGHT, -999, -999);
		} else if (keyCode == 116) {
			if (listener != null)
				listener.onActionReleased(AG2Action.LEFT, -999, -999);
		} else if (keyCode == 150) {
			// The release also goes through tapToHold, which withholds it once a hold has been
			// detected.
			tapToHold.release(-999,-999);
		} else if (keyCode == 176) {
			if (listener != null)
				listener.onActionReleased(AG2Action.JUMP, -999, -999);
		} else if (keyCode == 166) {
			if (listener != null)
				listener.onActionReleased(AG2Action.QUICK_SHOP, -999, -999);
		} else if (keyCode == 175) {
			if (listener != null)
				listener.onActionReleased(AG2Action.CYCLE_GUNS, -999, -999);
		} else if (keyCode == 104) {
			if (listener != null)
				listener.onActionReleased(AG2Action.USE_TEMPORARY_GUN, -999, -999);
		} else if (keyCode == 105) {
			if (listener != null)
				listener.onActionReleased(AG2Action.USE_PRIMARY_GUN_1, -999, -999);
		} else if (keyCode == 106) {
			if (listener != null)
				listener.onActionReleased(AG2Action.USE_PRIMARY_GUN_2, -999, -999);
		} else if (keyCode == 107) {
			if (listener != null)
				listener.onActionReleased(AG2Action.USE_PISTOL, -999, -999);
		} else if (keyCode == 108 || keyCode == 109) {
			if (listener != null)
				listener.onActionReleased(AG2Action.USE_ADRENALINE, -999, -999);
		}
		// This check sits outside the else-if chain, but no earlier branch matches 131, so the
		// result is the same.
		if (keyCode == 131) {
			if (listener != null)
				listener.onActionReleased(AG2Action.PAUSE, -999, -999);
		}
	}

	/**
	 * A key has no screen point, and a player's shot hits only at the point it is aimed at, so a
	 * shot aims at the middle of the nearest live enemy in view ahead of the player, else straight
	 * ahead from his gun. The point is given on the screen, as Player.handleShootAt turns it back
	 * into the world (the inverse of Utility.screenToWorldX/Y). -999 with no player.
	 */
	public final Point aimAhead() {
		// Only a Player listener has a position and an aim bone to use.
		if (!(listener instanceof Player) || ((Player) listener).position == null) {
			return new Point(-999, -999);
		}
		Player player = (Player) listener;
		// Fallback target: one screen width ahead in the facing direction, at the height of the
		// aim bone.
		float x = player.position.x + player.facingDirection * GameManager.screenWidth;
		float y = player.getAimBone().getWorldY();
		float nearest = Float.MAX_VALUE;
		ArrayList objects = PolygonMap.getInstance().getNearbyGameObjects();
		for (int i = 0; i < objects.size(); i++) {
			GameObject object = (GameObject) objects.get(i);
			Collision collision = object.collision;
			// The horizontal gap is signed by facingDirection, so objects behind the player come
			// out negative and are skipped by distance > 0.
			float distance = (object.position.x - player.position.x) * player.facingDirection;
			// On a tie the first object found wins, because a later one must be strictly nearer.
			if (object.enemy != null && object.currentHP > 0 && collision != null && distance > 0 && distance < nearest) {
				nearest = distance;
				// The target is the centre of the enemy's collision bounds.
				x = (collision.getMinX() + collision.getMaxX()) / 2;
				y = (collision.getMinY() + collision.getMaxY()) / 2;
			}
		}
		Point paintOffset = PolygonMap.getInstance().paintOffset;
		float zoom = GameManager.camera.getZoom();
		float centreX = GameManager.screenWidth / 2f, centreY = GameManager.screenHeight / 2f;
		// World to screen: subtract paintOffset, then scale about the screen centre by zoom; e.g.
		// an 800-wide screen, paintOffset.x 1000, zoom 2 and world x 1500 give 400 + (1500 - 1000
		// - 400) × 2 = 600.
		return new Point(centreX + (x - paintOffset.x - centreX) * zoom, centreY + (y - paintOffset.y - centreY) * zoom);
	}

	@Override
	public void deallocate() {
	}

	@Override
	public void draw(PolygonSpriteBatch g) {
		HUDHelpPrompts.drawJumpPrompt(g, leftButton);
		HUDHelpPrompts.drawShootPrompt(g, rightButton);
	}

	@Override
	public void onTouchDown(int x, int y, int id) {

	}

	@Override
	public void onTouchUp(int x, int y, int id) {

	}

	@Override
	public void onTouchDragged(int x, int y, int id) {

	}

	@Override
	public void onStart() {
		// Only notifies the listener; ControllerManager calls this when it starts, pauses or
		// replaces the controller.
		if (listener != null) {
			listener.onStarted();
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onUpdate() {

	}
}
