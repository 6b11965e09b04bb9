/*
 * Keeps a two-way binding between game actions and keyboard keys and turns key events into action
 * callbacks on a MappingListener. The constructor fills a default table, copies it into
 * actionToKey and inverts that into keyToAction; mapKey then edits both maps together, so a key
 * points to one action and an action to one key. While listening is set, the next key release
 * rebinds pendingAction instead of reporting an action, and a gamepad button press or release
 * cancels the wait.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class KeyboardMapping implements InputMapper {

	public MappingListener listener;

	/**
	 * Default key for each action, filled once by setDefaultMappings; PAUSE and the ADD_ actions
	 * get no default key.
	 */
	public final DictionaryKeyValue defaultKeys;

	public boolean pendingFlag = false;
	/**
	 * The action the next key release is bound to while listening is set; reset clears both.
	 */
	public AG2Action pendingAction;

	public boolean listening;

	public DictionaryKeyValue actionToKey;
	public DictionaryKeyValue keyToAction;

	public static void initStatic() {
	}

	/**
	 * Order matters: copyDefaults reads defaultKeys, and buildKeyToAction inverts actionToKey and
	 * creates keyToAction, which keyUp, keyDown and mapKey need.
	 */
	public KeyboardMapping() {
		defaultKeys = new DictionaryKeyValue<>();
		actionToKey = new DictionaryKeyValue<>();

		setDefaultMappings();
		copyDefaults();
		buildKeyToAction();
	}

	@Override
	public void reset() {
		listening = false;
		pendingAction = null;
		Mapper.setInputLocked(true);
	}

	@Override
	public void axisMoved(Controller controller, int axisCode, float value) {
	}

	@Override
	public void buttonUp(Controller controller, int buttonCode) {
		if (listening) {
			reset();
		}
	}

	@Override
	public void buttonDown(Controller controller, int buttonCode) {

		if (listening) {
			reset();
		}
	}

	@Override
	public void setListener(MappingListener listener) {
		this.listener = listener;
	}

	/**
	 * While listening, the release rebinds pendingAction unless it is Escape or Enter, and ends
	 * listening either way. Otherwise a bound key reports onActionPressed, which Mapper turns into
	 * a key release for the game.
	 */
	@Override
	public void keyUp(int keyCode) {

		if (listening) {
			if (keyCode != Keys.ESCAPE && keyCode != Keys.ENTER) {
				mapKey(keyCode, pendingAction);
			}
			reset();
			return;
		}

		if (keyToAction.containsKey(keyCode)) {
			AG2Action action = (AG2Action) keyToAction.get(keyCode);
			listener.onActionPressed(action);
		}
	}

	/**
	 * Presses are ignored while listening; a bound key reports onActionReleased, which Mapper
	 * turns into a key press for the game.
	 */
	@Override
	public void keyDown(int keyCode) {
		if (listening) {
			return;
		}
		if (keyToAction.containsKey(keyCode)) {
			AG2Action action = (AG2Action) keyToAction.get(keyCode);
			listener.onActionReleased(action);
		}
	}

	@Override
	public boolean isMapping() {
		return listening;
	}

	/**
	 * Example: with SHOOT on A and JUMP on SPACE, mapKey(A, JUMP) removes SPACE from keyToAction
	 * and SHOOT from actionToKey, then binds A to JUMP, leaving SHOOT with no key.
	 */
	public void mapKey(int key, AG2Action action) {
		// Unbind the key currently mapped to the action
		Debug.logInfo("Mapping " + action + " to " + key);
		Integer oldKey = (Integer) actionToKey.get(action);
		keyToAction.remove(oldKey);

		if (keyToAction.containsKey(key)) {
			// The key is already mapped!!
			AG2Action boundAction = (AG2Action) keyToAction.get(key);
			actionToKey.remove(boundAction);
		}

		actionToKey.put(action, key);
		keyToAction.put(key, action);
	}

	public final void buildKeyToAction() {
		keyToAction = new DictionaryKeyValue<>();

		Iterator iterator = actionToKey.keyIterator();
		while (iterator.moveNext()) {
			AG2Action action = (AG2Action) iterator.getCurrent();
			Integer key = (Integer) actionToKey.get(action);
			keyToAction.put(key, action);
		}
	}

	public final void copyDefaults() {
		// Only actions that have a default are copied, so an action without one gets no entry
		// rather than a null one.
		for (AG2Action action : AG2Action.values()) {
			if (defaultKeys.containsKey(action)) {
				Integer key = (Integer) defaultKeys.get(action);
				actionToKey.put(action, key);
			}
		}
	}

	public void setDefaultMappings() {

		defaultKeys.put(AG2Action.DOWN, Keys.DOWN);
		defaultKeys.put(AG2Action.UP, Keys.UP);
		defaultKeys.put(AG2Action.LEFT, Keys.LEFT);
		defaultKeys.put(AG2Action.RIGHT, Keys.RIGHT);

		defaultKeys.put(AG2Action.SHOOT, Keys.A);
		defaultKeys.put(AG2Action.JUMP, Keys.SPACE);
		defaultKeys.put(AG2Action.CYCLE_GUNS, Keys.Z);

		defaultKeys.put(AG2Action.QUICK_SHOP, Keys.Q);

		defaultKeys.put(AG2Action.USE_TEMPORARY_GUN, Keys.NUM_1);
		defaultKeys.put(AG2Action.USE_PRIMARY_GUN_1, Keys.NUM_2);
		defaultKeys.put(AG2Action.USE_PRIMARY_GUN_2, Keys.NUM_3);
		defaultKeys.put(AG2Action.USE_PISTOL, Keys.NUM_4);
		defaultKeys.put(AG2Action.USE_ADRENALINE, Keys.NUM_5);
		defaultKeys.put(AG2Action.USE_AIRSTRIKE, Keys.NUM_6);
	}

}
