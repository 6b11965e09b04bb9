/*
 * Maps gamepad button and D-pad key codes to game Actions and sends them to the libGDX app as
 * key-down and key-up events on its rendering thread. Only A and B depend on the mode, meaning
 * screen 500 with no ViewGameplay.currentScreen: A gives JUMP there and SELECT elsewhere, and B
 * gives QUICK_SHOP there and nothing elsewhere. keyReleased2 uses the same table as keyPressed2,
 * so a release reports the same Action as its press unless the mode changed in between.
 * ControllerManagerV2 makes this the default active mapping.
 */
package com.taltavik.newgameproject.android.ControllerSupport;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Action;
import com.taltavik.platform.GameGDX;

public class MadCatszRIController extends RIController {

    public MadCatszRIController() {
        // Tags the instance with the gamepad type from Constants, so holders of an RIController
        // can tell which mapping they have.
        controllerType = Constants.MAD_CATSZ_CONTROLLER;
    }

    @Override
    public void keyPressed2(int keyCode) {
        System.out.println("Controller GameController>>>>>>>>>>>  keyPressed() " + keyCode);
        Action NO_ACTION = Action.NO_ACTION;
        Action action = NO_ACTION;

        switch (keyCode) {
            // SELECT falls through into BACK, so both send ACTION_BACK in every mode.
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BACK:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.BUTTON_BACK  Action BACKKEY keyPressed" + keyCode);
                action = Action.ACTION_BACK;
                break;
            // X and Y skip the screen test, so FIRE and SWITCHGUN are also sent while menus are
            // showing.
            case KeyEvent.KEYCODE_BUTTON_X:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_X  Action ACTION_WEAPON keyPressed" + keyCode);
                action = Action.FIRE;
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_Y  Action ACTION_INSTALL keyPressed" + keyCode);
                action = Action.SWITCHGUN;
                break;

            // A means JUMP in play (screen 500, no screen over it) and SELECT everywhere else.
            case KeyEvent.KEYCODE_BUTTON_A:
                GameView gameView1 = GameManager.currentView;
                if (gameView1 != null && gameView1.screenId == 500 && ViewGameplay.currentScreen == null) {
                    System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_A  Action ACTION_JUMP keyPressed" + keyCode);
                    action = Action.JUMP;
                } else {
                    System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_A  Action ACTION_SELECT keyPressed" + keyCode);
                    action = Action.SELECT;
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
                GameView gameView2 = GameManager.currentView;
                if (gameView2 != null && gameView2.screenId == 500 && ViewGameplay.currentScreen == null) {
                    System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_B  Action ACTION_JUMP keyPressed" + keyCode);
                    action = Action.QUICK_SHOP;
                } else {
                    // Outside play B stays at NO_ACTION, so the final check posts nothing and the
                    // press is ignored.
                    action = NO_ACTION;
                }
                break;
            // Shoulder and trigger buttons are only logged; action stays NO_ACTION and nothing is
            // posted.
            case KeyEvent.KEYCODE_BUTTON_L1:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_L1 keyPressed" + keyCode);
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_L2 keyPressed" + keyCode);
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_R1 keyPressed" + keyCode);
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_R2 keyPressed" + keyCode);
                break;
            // The D-pad here never switches to LOOK_UPWARD or DUCK: up and down send ACTION_UP and
            // ACTION_DOWN in every mode, unlike the remote mapping.
            case KeyEvent.KEYCODE_DPAD_UP:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_UP but Action UP keyPressed" + keyCode);
                action = Action.ACTION_UP;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_DOWN but Action ACTION_DOWN keyPressed" + keyCode);
                action = Action.ACTION_DOWN;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_LEFT keyPressed " + keyCode);
                action = Action.MOVE_BACKWARD;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                System.out.println("Controller GameController >>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_RIGHT keyPressed" + keyCode);
                action = Action.MOVE_FORWARD;
                break;

            // Centre is SELECT in every mode, so in play it does not fire; FIRE comes only from X.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_CENTER but Action ACTION_INSTALL keyPressed" + keyCode);
                action = Action.SELECT;
                break;

            default:
                System.out.println("Controller GameController>>>>>>>>>>>No Match found for KeyPressed" + keyCode);
                break;
        }
        // The keycode is compared with the NO_ACTION sentinel to decide whether anything is
        // posted, and consumeAction is the final copy the Runnable can capture.
        if (action.keycode != NO_ACTION.keycode) {
            final Action consumeAction = action;
            // Queued with postRunnable so keyDown runs on libGDX's rendering thread; if
            // GameGDX.instance is null by then, the press is dropped.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Controller GameController>>>>>>>>>>> POSTED WILL CONSUME keyPressed " + keyCode);
                    GameGDX app = GameGDX.instance;
                    if (app != null) {
                        app.keyDown(consumeAction.keycode);
                    }
                }
            });
        }
    }

    @Override
    public void keyReleased2(int keyCode) {
        System.out.println("Controller GameController>>>>>>>>>>> keyReleased() " + keyCode);
        // The cases match keyPressed2 one for one, so the game gets keyUp for the same Action it
        // got keyDown for when the mode is unchanged.
        Action action = Action.NO_ACTION;
        Action NO_ACTION = Action.NO_ACTION;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BACK:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.BUTTON_BACK  Action BACKKEY, keyReleased" + keyCode);
                action = Action.ACTION_BACK;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_X  Action ACTION_WEAPON, keyReleased" + keyCode);
                action = Action.FIRE;
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_Y  Action ACTION_INSTALL, keyReleased" + keyCode);
                action = Action.SWITCHGUN;
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
                GameView gameView1 = GameManager.currentView;
                // The screen test runs again at release, so if a screen opens over play while A is
                // held, the game sees JUMP pressed and SELECT released.
                if (gameView1 != null && gameView1.screenId == 500 && ViewGameplay.currentScreen == null) {
                    System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_A  Action ACTION_JUMP, keyReleased" + keyCode);
                    action = Action.JUMP;
                } else {
                    System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_A  Action ACTION_SELECT, keyPressed" + keyCode);
                    action = Action.SELECT;
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
                GameView gameView2 = GameManager.currentView;
                if (gameView2 != null && gameView2.screenId == 500 && ViewGameplay.currentScreen == null) {
                    System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_B  Action ACTION_JUMP, keyReleased" + keyCode);
                    action = Action.QUICK_SHOP;
                } else {
                    // If B was pressed outside play and released in play, only a QUICK_SHOP keyUp
                    // is sent, with no keyDown before it.
                    action = NO_ACTION;
                }
                break;
            // Shoulder and trigger releases are only logged and post nothing, matching their
            // presses.
            case KeyEvent.KEYCODE_BUTTON_L1:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_L1, keyReleased" + keyCode);
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_L2, keyReleased" + keyCode);
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_R1, keyReleased" + keyCode);
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_BUTTON_R2, keyReleased" + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_UP but Action UP, keyReleased" + keyCode);
                action = Action.ACTION_UP;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_DOWN but Action ACTION_DOWN, keyReleased" + keyCode);
                action = Action.ACTION_DOWN;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_LEFT, keyReleased " + keyCode);
                action = Action.MOVE_BACKWARD;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                System.out.println("Controller GameController >>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_RIGHT, keyReleased" + keyCode);
                action = Action.MOVE_FORWARD;
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                System.out.println("Controller GameController>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_CENTER but Action ACTION_INSTALL keyPressed" + keyCode);
                action = Action.SELECT;
                break;

            default:
                break;
        }
        // Unlike the press path, this path logs both before posting and again when the Runnable
        // runs.
        if (action.keycode != NO_ACTION.keycode) {
            System.out.println("Controller GameController>>>>>>>>>>> POST RUNNABLE TO CONSUME EVENT, keyReleased" + keyCode);
            final Action consumeAction = action;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Controller GameController>>>>>>>>>>> POSTED WILL CONSUME, keyReleased " + keyCode);
                    GameGDX app = GameGDX.instance;
                    if (app != null) {
                        // keyUp gets the mapped Action's keycode on the rendering thread; a null
                        // GameGDX.instance drops the release.
                        app.keyUp(consumeAction.keycode);
                    }
                }
            });
        }
    }
}
