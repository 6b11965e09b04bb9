/*
 * Routes libGDX controller events to one of two RIController mappings, chosen by selectController
 * from the device name and vendor id. Button events go straight to the active mapping's
 * keyPressed2 or keyReleased2. Analog axes 0 and 1 become direction presses and releases with a
 * 0.4 dead zone. Per-axis fields remember the held direction so it can be released. The mappings
 * and the active choice are static fields; the constructor sets them, and getInstance runs the
 * constructor once, lazily.
 */
package com.taltavik.newgameproject.android.ControllerSupport;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.taltavik.platform.Action;
import com.taltavik.platform.GameGDX;

public class ControllerManagerV2 implements ControllerListener {
    public static ControllerManagerV2 instance;
    public static RIController activeController;
    public static RIController tvRemoteController;
    public static RIController madCatszController;

    /**
     * Each construction replaces both static mappings and resets the active one to the gamepad
     * mapping, discarding any earlier selectController choice.
     */
    public ControllerManagerV2() {
        tvRemoteController = new AndroidTvRemote();
        madCatszController = new MadCatszRIController();
        activeController = madCatszController;
    }

    /**
     * Needs a non-null name and GameGDX.instance. The platform decides from the lower-cased name
     * and vendor id whether the device is a TV remote. The null checks matter only before any
     * constructor has run, when both static mappings are still null.
     */
    public static void selectController(String name, int vendorId) {
        String nameLowerCase = name.toLowerCase();
        if (GameGDX.instance.platform.isTvRemoteDevice(nameLowerCase, vendorId)) {
            activeController = tvRemoteController;
            if (activeController != null)
                activeController.currentName = nameLowerCase;
        } else {
            activeController = madCatszController;
            if (activeController != null)
                activeController.currentName = nameLowerCase;
        }
    }

    public static ControllerManagerV2 getInstance() {
        if (instance == null) {
            instance = new ControllerManagerV2();
        }
        return instance;
    }

    @Override
    public void connected(Controller controller) {
        System.out.println("Controller>>>>>>>>>>> Controller connected " + controller);
    }

    @Override
    public void disconnected(Controller controller) {
        System.out.println("Controller>>>>>>>>>>> Controller disconnected " + controller);
    }

    @Override
    public boolean buttonDown(Controller controller, int keyCode) {
        System.out.println("Controller>>>>>>>>>>> Controller buttonDown " + keyCode);
        activeController.keyPressed2(keyCode);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int keyCode) {
        System.out.println("Controller>>>>>>>>>>> Controller button up " + keyCode);
        activeController.keyReleased2(keyCode);
        return false;
    }

    /**
     * Holds the direction last pressed on each axis, or NO_ACTION when centred, so a matching
     * release can be sent when the stick returns or crosses over.
     */
    public Action lastHorizontalAction = Action.NO_ACTION;
    public Action lastVerticalAction = Action.NO_ACTION;

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        try {
            System.out.println("Controller>>>>>>>>>>> Controller axis moved");
            // Only axis 0 (horizontal) and axis 1 (vertical) are handled; any other axis, and any
            // Throwable, fall through to return true.
            if (axisCode == 0) return handleHorizontalAxis(value);
            else if (axisCode == 1) return handleVerticalAxis(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Example trace for values 0.7, 0.9, -0.6, 0.1. 0.7 presses MOVE_FORWARD. 0.9 presses
     * MOVE_FORWARD again with no release, since the held action is unchanged. -0.6 releases
     * MOVE_FORWARD, then presses MOVE_BACKWARD. 0.1 releases MOVE_BACKWARD and resets to
     * NO_ACTION. A value of exactly 0.4 matches neither branch and returns false with state
     * unchanged.
     */
    public final boolean handleHorizontalAxis(float value) {
        try {
            Action NO_ACTION = Action.NO_ACTION;
            Action action = NO_ACTION;
            if (Math.abs(value) > 0.4f) {
                if (value > 0) action = Action.MOVE_FORWARD;
                else action = Action.MOVE_BACKWARD;
            }
            if (Math.abs(value) < 0.4f) {
                if (lastHorizontalAction != NO_ACTION) {
                    activeController.keyReleased2(lastHorizontalAction.keycode);
                    lastHorizontalAction = NO_ACTION;
                    return true;
                }
            } else if (action != NO_ACTION) {
                if (lastHorizontalAction != NO_ACTION && lastHorizontalAction != action)
                    activeController.keyReleased2(lastHorizontalAction.keycode);
                activeController.keyPressed2(action.keycode);
                lastHorizontalAction = action;
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Mirrors the horizontal handler with the sign reversed: below -0.4 gives ACTION_UP, above 0.4
     * gives ACTION_DOWN.
     */
    public final boolean handleVerticalAxis(float value) {
        try {
            Action NO_ACTION = Action.NO_ACTION;
            Action action = NO_ACTION;
            if (Math.abs(value) > 0.4f) {
                if (value < 0) action = Action.ACTION_UP;
                else action = Action.ACTION_DOWN;
            }
            if (Math.abs(value) < 0.4f) {
                if (lastVerticalAction != NO_ACTION) {
                    activeController.keyReleased2(lastVerticalAction.keycode);
                    lastVerticalAction = NO_ACTION;
                    return true;
                }
            } else if (action != NO_ACTION) {
                if (lastVerticalAction != NO_ACTION && lastVerticalAction != action)
                    activeController.keyReleased2(lastVerticalAction.keycode);
                activeController.keyPressed2(action.keycode);
                lastVerticalAction = action;
                return true;
            }
            return false;
        } catch (Exception e) {
            // Unlike the horizontal handler, this catch falls through to the final return, which
            // also yields true.
            e.printStackTrace();
        }
        return true;
    }
}
