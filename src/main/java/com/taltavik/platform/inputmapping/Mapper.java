/*
 * Routes raw keyboard and gamepad events to the game manager, either translating keys straight
 * into game codes or passing them through the keyboard and gamepad mappers, whose action callbacks
 * come back here and are looked up in actionCodes. The static flags useDirectKeys, gameplayLocked
 * and guiMode pick the path. In GUI mode the left stick is stored as axis values, and update turns
 * them into repeated directional taps. A rebind in progress on either mapper takes priority, and
 * Escape or Enter cancels a keyboard one. setGameManager must be called before events arrive,
 * since the dispatch paths call gameManager.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;

public class Mapper implements MappingListener {
	/**
	 * When true, keyDown and keyUp send keys straight through dispatchKeyPress and
	 * dispatchKeyRelease, which bypasses the keyboard mapper and its remappable bindings.
	 */
	public static boolean useDirectKeys = true;
	/**
	 * In GUI mode the gamepad drives menus: stick values are stored for update to pulse, only
	 * button A and the left stick button act, and keys are dispatched directly.
	 */
	public static boolean guiMode;
	/**
	 * While set, this also forces keys onto the direct dispatch path.
	 */
	public static boolean gameplayLocked;

	public GameManager gameManager;
	/**
	 * Last stick values stored by setAxisValue; updateStickDirection tests them against 0.3 in
	 * either direction.
	 */
	public float axisY;
	public float axisX;

	/**
	 * Direction codes from the previous updateStickDirection call, compared with the current ones
	 * to detect a change; -999 means that axis was inside the threshold.
	 */
	public int lastVerticalKey;
	public int lastHorizontalKey;
	/**
	 * Current direction codes, -999 when that axis is inside the threshold.
	 */
	public int verticalKey;
	public int horizontalKey;
	/**
	 * Game codes sent for each action a mapper reports. Movement, SHOOT, JUMP, CYCLE_GUNS and
	 * QUICK_SHOP use the same codes that dispatchKeyPress sends for their default keys, for
	 * example JUMP 176 as for SPACE.
	 */
	public DictionaryKeyValue actionCodes;

	public final int guiCode1;
	public final int guiCode2;
	public final int guiCode3;
	public final int guiCode4;
	public final int guiCode5;
	public final int guiCode6;
	public final int guiCode7;
	public final int guiCode8;
	public final int guiCode9;
	public final int guiCode10;
	public final int guiCode11;
	public final int guiCode12;
	public final int guiCode13;
	public final int guiCode14;
	public final int guiCode15;
	public final int guiCode16;
	public final int guiCode17;
	public final int guiCode18;
	public final int guiCode19;

	/**
	 * Counts update calls in GUI mode; starting at 30 makes the first update pulse at once.
	 */
	public int pulseCounter = 30;

	public InputMapper xboxMapper;
	public InputMapper keyboardMapper;

	public static void setInputLocked(boolean locked) {
	}

	/*******************************************************************************************************************************************************************/
	/** A mapper calls this for an action of its device. Forwards the action's game code to the game manager as a key release.
	/*******************************************************************************************************************************************************************/
	@Override
	public void onActionPressed(AG2Action action) {
		gameManager.keyReleased((Integer) actionCodes.get(action));
	}

	/*******************************************************************************************************************************************************************/
	/** A mapper calls this for an action of its device. Forwards the action's game code to the game manager as a key press.
	/*******************************************************************************************************************************************************************/
	@Override
	public void onActionReleased(AG2Action action) {
		gameManager.keyPressed((Integer) actionCodes.get(action));
	}

	/*******************************************************************************************************************************************************************/
	 /** Create a Mapper, which responds to input from an xbox gamepad and from the keyboard.
	/*******************************************************************************************************************************************************************/
	public Mapper() {
		guiCode1 = 101;
		guiCode2 = 102;
		guiCode3 = 103;
		guiCode4 = 104;
		guiCode5 = 105;
		guiCode6 = 106;
		guiCode7 = 107;
		guiCode8 = 108;
		guiCode9 = 109;
		guiCode10 = 110;
		guiCode11 = 111;
		guiCode12 = 112;
		guiCode13 = 113;
		guiCode14 = 114;
		guiCode15 = 115;
		guiCode16 = 116;
		guiCode17 = 117;
		guiCode18 = 122;
		guiCode19 = 118;

		actionCodes = new DictionaryKeyValue<>();
		actionCodes.put(AG2Action.DOWN, 115);
		actionCodes.put(AG2Action.UP, 114);
		actionCodes.put(AG2Action.LEFT, 116);
		actionCodes.put(AG2Action.RIGHT, 117);
		actionCodes.put(AG2Action.SHOOT, 150);
		actionCodes.put(AG2Action.JUMP, 176);
		actionCodes.put(AG2Action.CYCLE_GUNS, 175);
		actionCodes.put(AG2Action.QUICK_SHOP, 166);

		actionCodes.put(AG2Action.USE_TEMPORARY_GUN, Keys.NUM_1);
		actionCodes.put(AG2Action.USE_PRIMARY_GUN_1, Keys.NUM_2);
		actionCodes.put(AG2Action.USE_PRIMARY_GUN_2, Keys.NUM_3);
		actionCodes.put(AG2Action.USE_PISTOL, Keys.NUM_4);
		actionCodes.put(AG2Action.USE_ADRENALINE, Keys.NUM_5);
		actionCodes.put(AG2Action.USE_AIRSTRIKE, Keys.NUM_6);

		actionCodes.put(AG2Action.PAUSE, Keys.ESCAPE);

		// Both mappers report back through this object, so their actions end up in onActionPressed
		// and onActionReleased here.
		xboxMapper = new XboxMapping();
		xboxMapper.setListener(this);

		keyboardMapper = new KeyboardMapping();
		keyboardMapper.setListener(this);
	}

	/**
	 * In GUI mode the value is only stored for update; otherwise it goes to the gamepad mapper
	 * unless a key is being remapped.
	 */
	public void axisMoved(Controller controller, int axisCode, float value) {
		if (guiMode) {
			setAxisValue(axisCode, value);
		} else {
			if (keyboardMapper.isMapping())
				return;

			xboxMapper.axisMoved(controller, axisCode, value);
		}
	}

	public void buttonDown(Controller controller, int buttonCode) {
		if (guiMode) {
			// Button A presses code 118, the same code dispatchKeyPress sends for Enter; other
			// buttons do nothing in GUI mode.
			if (buttonCode == RIXboxMapping.buttonA) {
				gameManager.keyPressed(118);
			}
		} else {
			if (keyboardMapper.isMapping()) {
				return;
			}
			xboxMapper.buttonDown(controller, buttonCode);
		}
	}

	public void buttonUp(Controller controller, int buttonCode) {
		// A gamepad rebind takes every release before any other rule.
		if (xboxMapper.isMapping()) {
			xboxMapper.buttonUp(controller, buttonCode);
			return;
		}

		if (guiMode) {
			if (buttonCode == RIXboxMapping.buttonA) {
				gameManager.keyReleased(118);
			}
			if (buttonCode == RIXboxMapping.buttonLeftStick) {
				gameManager.onBackPressed();
			}
		} else {
			// Outside GUI mode the left stick button goes back, as in GUI mode; any other button
			// first cancels a pending keyboard rebind, and that release goes no further.
			if (buttonCode == RIXboxMapping.buttonLeftStick) {
				gameManager.onBackPressed();
			} else {
				if (keyboardMapper.isMapping()) {
					keyboardMapper.reset();
					return;
				}
				xboxMapper.buttonUp(controller, buttonCode);
			}
		}
	}

	// Translates a raw keyboard key into the game's key code
	public final void dispatchKeyPress(int keyCode) {
		// Keys with no branch, Escape among them, send nothing. dispatchKeyRelease holds the same
		// key-to-code pairs in another order, so a change to one table needs the same change in
		// the other.
		if (keyCode == Keys.LEFT) {
			gameManager.keyPressed(116);
		} else if (keyCode == Keys.RIGHT) {
			gameManager.keyPressed(117);
		} else if (keyCode == Keys.UP) {
			gameManager.keyPressed(114);
		} else if (keyCode == Keys.DOWN) {
			gameManager.keyPressed(115);
		} else if (keyCode == Keys.A) {
			gameManager.keyPressed(150);
		} else if (keyCode == Keys.S) {
			gameManager.keyPressed(168);
		} else if (keyCode == Keys.D) {
			gameManager.keyPressed(153);
		} else if (keyCode == Keys.W) {
			gameManager.keyPressed(172);
		} else if (keyCode == Keys.J) {
			gameManager.keyPressed(159);
		} else if (keyCode == Keys.K) {
			gameManager.keyPressed(160);
		} else if (keyCode == Keys.M) {
			gameManager.keyPressed(162);
		} else if (keyCode == Keys.N) {
			gameManager.keyPressed(163);
		} else if (keyCode == Keys.X) {
			gameManager.keyPressed(173);
		} else if (keyCode == Keys.P) {
			gameManager.keyPressed(165);
		} else if (keyCode == Keys.NUM_0) {
			gameManager.keyPressed(113);
		} else if (keyCode == Keys.NUM_1) {
			gameManager.keyPressed(104);
		} else if (keyCode == Keys.NUM_2) {
			gameManager.keyPressed(105);
		} else if (keyCode == Keys.NUM_3) {
			gameManager.keyPressed(106);
		} else if (keyCode == Keys.NUM_4) {
			gameManager.keyPressed(107);
		} else if (keyCode == Keys.O) {
			gameManager.keyPressed(164);
		} else if (keyCode == Keys.BACKSPACE) {
			gameManager.keyPressed(122);
		} else if (keyCode == Keys.Z) {
			gameManager.keyPressed(175);
		} else if (keyCode == Keys.NUM_5) {
			gameManager.keyPressed(108);
		} else if (keyCode == Keys.NUM_6) {
			gameManager.keyPressed(109);
		} else if (keyCode == Keys.NUM_7) {
			gameManager.keyPressed(110);
		} else if (keyCode == Keys.NUM_8) {
			gameManager.keyPressed(111);
		} else if (keyCode == Keys.NUM_9) {
			gameManager.keyPressed(112);
		} else if (keyCode == Keys.G) {
			gameManager.keyPressed(156);
		} else if (keyCode == Keys.C) {
			gameManager.keyPressed(152);
		} else if (keyCode == Keys.L) {
			gameManager.keyPressed(161);
		} else if (keyCode == Keys.B) {
			gameManager.keyPressed(151);
		} else if (keyCode == Keys.H) {
			gameManager.keyPressed(157);
		} else if (keyCode == Keys.T) {
			gameManager.keyPressed(169);
		} else if (keyCode == Keys.Y) {
			gameManager.keyPressed(174);
		} else if (keyCode == Keys.U) {
			gameManager.keyPressed(170);
		} else if (keyCode == Keys.I) {
			gameManager.keyPressed(158);
		} else if (keyCode == Keys.R) {
			gameManager.keyPressed(167);
		} else if (keyCode == Keys.SPACE) {
			gameManager.keyPressed(176);
		} else if (keyCode == Keys.TAB) {
			gameManager.keyPressed(178);
		} else if (keyCode == Keys.E) {
			gameManager.keyPressed(154);
		} else if (keyCode == Keys.Q) {
			gameManager.keyPressed(166);
		} else if (keyCode == Keys.F) {
			gameManager.keyPressed(155);
		} else if (keyCode == Keys.FORWARD_DEL) {
			gameManager.keyPressed(177);
		} else if (keyCode == Keys.ENTER) {
			gameManager.keyPressed(118);
		} else if (keyCode == Keys.PAGE_DOWN) {
			gameManager.keyPressed(124);
		} else if (keyCode == Keys.PAGE_UP) {
			gameManager.keyPressed(123);
		}
	}

	public final void dispatchKeyRelease(int keyCode) {

		// Mirrors dispatchKeyPress, sending keyReleased with the same code for each key.
		if (keyCode == Keys.LEFT) {
			gameManager.keyReleased(116);
		} else if (keyCode == Keys.RIGHT) {
			gameManager.keyReleased(117);
		} else if (keyCode == Keys.UP) {
			gameManager.keyReleased(114);
		} else if (keyCode == Keys.DOWN) {
			gameManager.keyReleased(115);
		} else if (keyCode == Keys.A) {
			gameManager.keyReleased(150);
		} else if (keyCode == Keys.O) {
			gameManager.keyReleased(164);
		} else if (keyCode == Keys.S) {
			gameManager.keyReleased(168);
		} else if (keyCode == Keys.D) {
			gameManager.keyReleased(153);
		} else if (keyCode == Keys.W) {
			gameManager.keyReleased(172);
		} else if (keyCode == Keys.J) {
			gameManager.keyReleased(159);
		} else if (keyCode == Keys.K) {
			gameManager.keyReleased(160);
		} else if (keyCode == Keys.M) {
			gameManager.keyReleased(162);
		} else if (keyCode == Keys.N) {
			gameManager.keyReleased(163);
		} else if (keyCode == Keys.X) {
			gameManager.keyReleased(173);
		} else if (keyCode == Keys.P) {
			gameManager.keyReleased(165);
		} else if (keyCode == Keys.NUM_0) {
			gameManager.keyReleased(113);
		} else if (keyCode == Keys.NUM_1) {
			gameManager.keyReleased(104);
		} else if (keyCode == Keys.NUM_2) {
			gameManager.keyReleased(105);
		} else if (keyCode == Keys.NUM_3) {
			gameManager.keyReleased(106);
		} else if (keyCode == Keys.NUM_4) {
			gameManager.keyReleased(107);
		} else if (keyCode == Keys.NUM_5) {
			gameManager.keyReleased(108);
		} else if (keyCode == Keys.NUM_6) {
			gameManager.keyReleased(109);
		} else if (keyCode == Keys.NUM_7) {
			gameManager.keyReleased(110);
		} else if (keyCode == Keys.NUM_8) {
			gameManager.keyReleased(111);
		} else if (keyCode == Keys.NUM_9) {
			gameManager.keyReleased(112);
		} else if (keyCode == Keys.G) {
			gameManager.keyReleased(156);
		} else if (keyCode == Keys.C) {
			gameManager.keyReleased(152);
		} else if (keyCode == Keys.L) {
			gameManager.keyReleased(161);
		} else if (keyCode == Keys.B) {
			gameManager.keyReleased(151);
		} else if (keyCode == Keys.H) {
			gameManager.keyReleased(157);
		} else if (keyCode == Keys.T) {
			gameManager.keyReleased(169);
		} else if (keyCode == Keys.Y) {
			gameManager.keyReleased(174);
		} else if (keyCode == Keys.U) {
			gameManager.keyReleased(170);
		} else if (keyCode == Keys.I) {
			gameManager.keyReleased(158);
		} else if (keyCode == Keys.R) {
			gameManager.keyReleased(167);
		} else if (keyCode == Keys.SPACE) {
			gameManager.keyReleased(176);
		} else if (keyCode == Keys.TAB) {
			gameManager.keyReleased(178);
		} else if (keyCode == Keys.E) {
			gameManager.keyReleased(154);
		} else if (keyCode == Keys.Q) {
			gameManager.keyReleased(166);
		} else if (keyCode == Keys.FORWARD_DEL) {
			gameManager.keyReleased(177);
		} else if (keyCode == Keys.F) {
			gameManager.keyReleased(155);
		} else if (keyCode == Keys.ENTER) {
			gameManager.keyReleased(118);
		} else if (keyCode == Keys.BACKSPACE) {
			gameManager.keyReleased(122);
		} else if (keyCode == Keys.Z) {
			gameManager.keyReleased(175);
		} else if (keyCode == Keys.PAGE_DOWN) {
			gameManager.keyReleased(124);
		} else if (keyCode == Keys.PAGE_UP) {
			gameManager.keyReleased(123);
		}
	}

	public void keyDown(int keyCode) {
		// Escape or Enter while the keyboard mapper is listening cancels the rebind and is not
		// dispatched; other keys carry on below.
		if (keyboardMapper.isMapping()) {
			if ((keyCode == Keys.ESCAPE) || (keyCode == Keys.ENTER)) {
				keyboardMapper.reset();
				return;
			}
		}

		// Key presses are dropped while the gamepad mapper is remapping.
		if (xboxMapper.isMapping()) {
			return;
		}

		// Escape and Enter take the direct path whenever they get this far, so they never reach
		// the keyboard mapper's bindings.
		if (useDirectKeys || (keyCode == Keys.ESCAPE) || (keyCode == Keys.ENTER) || gameplayLocked || guiMode) {
			dispatchKeyPress(keyCode);
			return;
		}

		// Reached only with useDirectKeys false, outside GUI mode and with gameplay unlocked.
		keyboardMapper.keyDown(keyCode);
	}

	public void keyUp(int keyCode) {

		// While a key is being remapped, Escape or Enter cancels it
		if (keyboardMapper.isMapping()) {
			if ((keyCode == Keys.ESCAPE) || (keyCode == Keys.ENTER)) {
				keyboardMapper.reset();
				return;
			}
		}

		// Any key release cancels a gamepad rebind and is not dispatched.
		if (xboxMapper.isMapping()) {
			xboxMapper.reset();
			return;
		}

		// Escape and back releases are ignored
		if (keyCode == Keys.ESCAPE || keyCode == Keys.BACK) {
			return;
		}

		// The condition is the negation of the one in keyDown, so with unchanged flags a release
		// takes the same route as its press did.
		if (!(useDirectKeys || (keyCode == Keys.ESCAPE) || (keyCode == Keys.ENTER) || gameplayLocked || guiMode)) {
			keyboardMapper.keyUp(keyCode);
			return;
		}
		dispatchKeyRelease(keyCode);
	}

	/**
	 * Sends a press and then a release, so the game sees one tap per pulse. Vertical wins when the
	 * stick is diagonal; with both codes at -999 nothing is sent.
	 */
	public final void pulseStick() {
		if (verticalKey != -999) {
			Debug.logInfo("pulse: gui_verticalKey " + verticalKey);
			gameManager.keyPressed(verticalKey);
			gameManager.keyReleased(verticalKey);
			return;
		}

		if (horizontalKey != -999) {
			gameManager.keyPressed(horizontalKey);
			gameManager.keyReleased(horizontalKey);
			return;
		}
	}

	public void setGameManager(GameManager gm) {
		this.gameManager = gm;
	}

	/**
	 * Example: holding the stick up, the first call raises the counter to 31 and taps 114; after
	 * the reset to 0, the counter must climb back past 30, so taps repeat every 31 calls. Outside
	 * GUI mode nothing happens.
	 */
	public void update() {
		if (guiMode) {
			pulseCounter++;

			// Runs after the increment, so a direction change can set the counter to 31 and force
			// a pulse in this same call.
			updateStickDirection();

			if (pulseCounter > 30) {
				pulseStick();

				// Reset pulse counter
				pulseCounter = 0;
			}
		}
	}

	/**
	 * Positive Y gives 114 and negative Y gives 115, the codes dispatchKeyPress sends for UP and
	 * DOWN; positive X gives 117 (RIGHT) and negative X gives 116 (LEFT). Example: axisY 0.5 gives
	 * 114, while axisY -0.2 leaves -999.
	 */
	public final void updateStickDirection() {

		// Reset on each call, so a stick back inside 0.3 either way reports no direction.
		verticalKey = -999;
		horizontalKey = -999;

		// Vertical
		if (axisY > 0.3F) {
			verticalKey = 114;
		} else if (axisY < -0.3F) {
			verticalKey = 115;
		}

		// Horizontal
		if (axisX > 0.3F) {
			horizontalKey = 117;
		} else if (axisX < -0.3F) {
			horizontalKey = 116;
		}

		// Just changed direction
		if (horizontalKey != -999) {
			if (horizontalKey != lastHorizontalKey) {

				pulseCounter = 31;
			}
		}

		// Just changed direction
		if (verticalKey != -999) {
			if (verticalKey != lastVerticalKey) {
				pulseCounter = 31;
			}
		}

		// Storing -999 means that letting the stick return to centre and pushing it again counts
		// as a change and pulses at once.
		lastHorizontalKey = horizontalKey;
		lastVerticalKey = verticalKey;
	}

	/**
	 * Only axis codes 0 (X) and 1 (Y) are stored; other axes are ignored.
	 */
	public final void setAxisValue(int axis, float value) {

		if (axis == 1)
			axisY = value;

		if (axis == 0)
			axisX = value;

	}
}
