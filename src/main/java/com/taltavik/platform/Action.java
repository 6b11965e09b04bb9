package com.taltavik.platform;

/**
 * Maps in-game actions to default key codes. Codes are shared: FIRE and SELECT both use 29,
 * LOOK_UPWARD and ACTION_UP both use 19. QUICK_SHOP is the keyboard's quick shop key, Q.
 */
public enum Action {
    MOVE_FORWARD(22),
    MOVE_BACKWARD(21),
    LOOK_UPWARD(19),
    JUMP(62) ,
    FIRE(29),
    DUCK(20),
    SELECT(29),
    SWITCHGUN(54),
    HUDMISSILE1(41),
    HUDMISSILE2(42),
    NO_ACTION(-999),
    ACTION_UP(19),
    ACTION_DOWN(20),
    ACTION_BACK(4),
    QUICK_SHOP(45);

    public int keycode;

    Action(int i) {
        this.keycode = i;
    }

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static Action[] getAllActions() {
        return new Action[]{MOVE_FORWARD, MOVE_BACKWARD, LOOK_UPWARD, JUMP, FIRE, DUCK, SELECT, SWITCHGUN, HUDMISSILE1, HUDMISSILE2, NO_ACTION, ACTION_UP, ACTION_DOWN, ACTION_BACK, QUICK_SHOP};
    }
}
