/*
 * Holds the single active controller in static state and forwards input, drawing and ticks to it.
 * While suspended, touches, keys, drawing and ticks are all dropped. A key press swaps in a
 * KeyboardController, and a touch release swaps back to the preferred controller, handing the old
 * listener to the new one. The use* methods only change Controller's static type and create no
 * controller.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ControllerManager {

    public static Controller current;
    public static boolean suspended;

    /**
     * The released controller is dropped, so the next setup does not start or release it again.
     */
    public static void deallocate() {
        if (current != null) {
            current.deallocate();
            current.listener = null;
        }
        current = null;
    }

    public static void setListener(ControllerListener _listener) {
        current.setListener(_listener);
    }

    public static void restoreType() {
        Controller.setType(Controller.previousType);
    }

    /**
     * deallocate() leaves current null, and setupController only builds a controller for
     * preference 3, so any other preference ends with no controller.
     */
    public static void reloadController(boolean isFaceCamera_) {
        deallocate();
        setupController(PlayerProfile.controllerPreference, isFaceCamera_);
        resume();
    }

    public static void resume() {
        suspended = false;
    }

    public static void pause() {
        // suspended is tested before it is set, so only the first of several pauses in a row
        // reaches the controller.
        if (current != null && !suspended) {
            current.onStart();
        }
        suspended = true;
    }

    public static void setupController(int controllerPreference, boolean isFaceCamera_) {

        if (controllerPreference == 3) {
            ControllerManager.createJoystick(isFaceCamera_);
        }
    }

    public static void useDefault() {
        useKeyboard();
    }

    public static void useKeyboard() {
        Controller.setType(1);
    }

    public static void useType2() {
        Controller.setType(2);
    }

    public static void useVirtualJoystick() {
        Controller.setType(3);
    }

    public static void useRideControls() {
        Controller.setType(4);
    }

    public static void useEnterRideControls() {
        Controller.setType(5);
    }

    public static void useExitRideControls() {
        Controller.setType(6);
    }

    public static void useType7() {
        Controller.setType(7);
    }

    /**
     * Unlike createJoystick, this reads the listener after the old controller's deallocate(), so
     * it relies on that call leaving the listener in place.
     */
    public static void createKeyboardController() {
        if (current != null) {
            current.onStart();
            current.deallocate();
        }
        ControllerListener temp = (current == null) ? null : current.listener;
        current = new KeyboardController();
        current.setListener(temp);
    }

    public static void createJoystick(boolean isFaceCamera_) {
        ControllerListener temp = (current == null) ? null : current.listener;
        if (current != null) {
            current.onStart();
            current.deallocate();
        }
        current = new VirtualJoystick(isFaceCamera_);
        current.setListener(temp);
    }

    public static void shutdown() {
        if (current != null) {
            current.onPause();
            // After the controller pauses, the static type goes back to the previous one.
            restoreType();
        }
    }

    public static void start() {
        if (current != null && !suspended) {
            current.onStart();
        }
    }

    public static void stop() {
        current.onStop();
    }

    public static void touchDown(int x, int y, int id) {
        if (current != null && !suspended) {
            current.onTouchDown(x, y, id);
        }
    }

    public static void touchUp(int x, int y, int id) {
        if (current != null) {
            // Swaps back to the preferred controller when the current one has another type, except
            // while suspended or while the static type is 2; the touch is then delivered to the
            // new controller.
            if (current.type != PlayerProfile.controllerPreference && !suspended && Controller.currentType != 2) {
                boolean isFaceCamera = GameManager.currentView == null || GameManager.currentView.screenId == 500;
                setupController(PlayerProfile.controllerPreference, isFaceCamera);
            }
        }
        if (current != null && !suspended) {
            current.onTouchUp(x, y, id);
        }
    }

    public static void touchDragged(int x, int y, int id) {
        if (current != null && !suspended) {
            current.onTouchDragged(x, y, id);
        }
    }

    public static void keyDown(int keyCode) {
        // Any key pressed while a non-keyboard controller is active replaces it with a
        // KeyboardController before the key is delivered.
        if (current != null && current.type != 1 && !suspended) {
            createKeyboardController();
        }
        if (current != null && !suspended) {
            current.onKeyDown(keyCode);
        }
    }

    public static void keyUp(int keyCode) {
        if (current != null && !suspended) {
            current.onKeyUp(keyCode);
        }
    }

    public static void draw(PolygonSpriteBatch g) {
        if (current != null && !suspended) {
            current.paint(g);
        }
    }

    public static void tickController() {
        if (current != null && !suspended) {
            current.update();
        }
    }
}
