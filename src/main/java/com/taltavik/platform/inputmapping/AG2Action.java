/*
 * Lists the game actions that input can be bound to, with a helper that returns all of them and a
 * parser that turns a name into an action.
 */
package com.taltavik.platform.inputmapping;

public enum AG2Action {
    RIGHT,
    LEFT,
    UP,
    DOWN,
    SHOOT,
    JUMP,
    CYCLE_GUNS,
    USE_TEMPORARY_GUN,
    USE_PRIMARY_GUN_1,
    USE_PRIMARY_GUN_2,
    USE_PISTOL,
    USE_ADRENALINE,
    USE_AIRSTRIKE,
    ADD_LIFE,
    ADD_MG_DRONE,
    ADD_CHASER_DRONE,
    ADD_HEAVY_DRONE,
    QUICK_SHOP,
    PAUSE,
    ADD_BULLETS,
    ;

    /**
     * Builds a new array on every call, holding all twenty constants in declaration order, so a
     * caller may change it without affecting later calls.
     */
    public static AG2Action[] allActions() {
        AG2Action[] result = { RIGHT, LEFT, UP, DOWN, SHOOT, JUMP, CYCLE_GUNS, USE_TEMPORARY_GUN, USE_PRIMARY_GUN_1, USE_PRIMARY_GUN_2, USE_PISTOL, USE_ADRENALINE, USE_AIRSTRIKE, ADD_LIFE, ADD_MG_DRONE, ADD_CHASER_DRONE, ADD_HEAVY_DRONE, QUICK_SHOP, PAUSE, ADD_BULLETS };
        return result;
    }

    /**
     * A null argument throws NullPointerException at toUpperCase; matching ignores case because
     * the text is upper-cased first.
     */
    public static AG2Action parseAction(String object) {
        String action = (object).toUpperCase();

		// Strips the ten-character prefix: "ag2action_jump" upper-cases to "AG2ACTION_JUMP" and
		// becomes "JUMP".
		if (action.contains("AG2ACTION_")) {
			action = action.substring(10);
		}

        if (action.equals("RIGHT"))
            return RIGHT;
        if (action.equals("LEFT"))
            return LEFT;
        if (action.equals("UP"))
            return UP;
        if (action.equals("DOWN"))
            return DOWN;
        if (action.equals("SHOOT"))
            return SHOOT;
        if (action.equals("JUMP"))
            return JUMP;
        if (action.equals("CYCLE_GUNS"))
            return CYCLE_GUNS;
        if (action.equals("USE_TEMPORARY_GUN")) {
            return USE_TEMPORARY_GUN;
        }
        if (action.equals("USE_PRIMARY_GUN_1")) {
            return USE_PRIMARY_GUN_1;
        }

        if (action.equals("USE_PRIMARY_GUN_2")) {
            return USE_PRIMARY_GUN_2;
        }

        if (action.equals("USE_PISTOL")) {
            return USE_PISTOL;
        }

        if (action.equals("USE_ADRENALINE")) {
            return USE_ADRENALINE;
        }

        if (action.equals("USE_AIRSTRIKE")) {
            return USE_AIRSTRIKE;
        }

        if (action.equals("QUICK_SHOP")) {
            return QUICK_SHOP;
        }

        if (action.equals("PAUSE")) {
            return PAUSE;
        }

        // Any name not tested above gives null, so callers must check the result.
        return null;
    }

}
