package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Maps key codes to actions; every event uses -999 as coordinates because a key has no screen
 * position.
 */
public class KeyboardController extends Controller {
	public final Point leftButton, rightButton;

	public KeyboardController() {
		type=1;

		// Prompt anchors are at 1.1 times screen height, below the visible screen edge.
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
			// Shoot goes through tapToHold rather than the listener, so the converter's tap
			// counting applies.
			HUDHelpPrompts.hideShootPrompt();
			tapToHold.press(-999, -999);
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
			// Codes 108 and 109 both press USE_ADRENALINE, but only 109 sends a release.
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
		} else if (keyCode == 109) {
			if (listener != null)
				listener.onActionReleased(AG2Action.USE_ADRENALINE, -999, -999);
		}
		// Outside the else-if chain, so PAUSE release is checked after the chain for any key code.
		if (keyCode == 131) {
			if (listener != null)
				listener.onActionReleased(AG2Action.PAUSE, -999, -999);
		}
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
