/*
 * Translates TV-remote key codes into game Actions and forwards each one to the libGDX app as a
 * key-down or key-up event. BACK, D-pad up, D-pad down and D-pad centre map differently depending
 * on whether GameManager.currentView has screenId 500 and ViewGameplay.currentScreen is null. Left
 * and right ignore that test. Each handler picks the Action at call time on the calling thread,
 * then posts a Runnable through Gdx.app.postRunnable, so the game reacts on its rendering thread.
 * Keys that stay at NO_ACTION post nothing. ControllerManagerV2 routes events here after
 * selectController chooses this mapping.
 */
package com.taltavik.newgameproject.android.ControllerSupport;

import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Action;
import com.taltavik.platform.GameGDX;

/**
 * Keeps no state beyond the inherited controllerType and currentName, and reads global view state
 * on every key.
 */
public class AndroidTvRemote extends RIController {

    public AndroidTvRemote() {
        // Tags the instance with the remote type from Constants, so holders of an RIController can
        // tell which mapping they have.
        controllerType = Constants.ANDROID_TV_REMOTE;
    }

    @Override
    public void keyPressed2(int keyCode) {
        System.out.println("Controller Remote>>>>>>>>>>> KeyPressed() ==>" + keyCode);
        // NO_ACTION is the sentinel: if no case assigns an Action, the keycode check after the
        // switch posts nothing.
        Action NO_ACTION = Action.NO_ACTION;
        Action action = NO_ACTION;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                System.out.println("Controller Remote>>>>>>>>>>>  Matched KeyEvent.KEYCODE_BACK keyPressed" + keyCode);
                // Only premium users get BACK as JUMP in play (screen 500, no screen over it);
                // everyone else always gets ACTION_BACK.
                if (Game.isPremiumUser) {
                    GameView gameView = GameManager.currentView;
                    // The same test recurs in every mode-dependent case: on screen 500 with
                    // no in-level screen open (play), keys map to play actions, otherwise to menu
                    // actions.
                    if (gameView != null && gameView.screenId == 500 && ViewGameplay.currentScreen == null) {
                        action = Action.JUMP;
                    } else {
                        action = Action.ACTION_BACK;
                    }
                } else {
                    action = Action.ACTION_BACK;
                }
                break;

            // Play/pause is matched but leaves action at NO_ACTION, so the press is absorbed
            // without the default log line and nothing is posted.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_UP but Action UP, keyPressed" + keyCode);
                GameView gameView = GameManager.currentView;
                if (gameView != null && gameView.screenId == 500 && ViewGameplay.currentScreen == null) {
                    action = Action.LOOK_UPWARD;
                } else {
                    action = Action.ACTION_UP;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_DOWN but Action ACTION_DOWN, keyPressed" + keyCode);
                // All cases share the switch block's scope, so this local needs a name different
                // from the one declared in the UP case.
                GameView gameView1 = GameManager.currentView;
                if (gameView1 != null && gameView1.screenId == 500 && ViewGameplay.currentScreen == null) {
                    action = Action.DUCK;
                } else {
                    action = Action.ACTION_DOWN;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_LEFT, keyPressed " + keyCode);
                // Left and right skip the screen test, so menus receive MOVE_BACKWARD and
                // MOVE_FORWARD as well.
                action = Action.MOVE_BACKWARD;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                action = Action.MOVE_FORWARD;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                System.out.println("Controller Remote>>>>>>>>>>>  Matched KeyEvent.KEYCODE_DPAD_CENTER Action select, keyPressed" + keyCode);
                GameView gameView2 = GameManager.currentView;
                if (gameView2 != null && gameView2.screenId == 500 && ViewGameplay.currentScreen == null) {
                    // In play the centre key sends FIRE; elsewhere it sends SELECT.
                    action = Action.FIRE;
                } else {
                    action = Action.SELECT;
                }
                break;

            default:
                System.out.println("Controller Remote>>>>>>>>>>>  No Match found for KeyPressed, KeyCode = " + keyCode);
                break;

        }

        // The check compares keycodes, not references, so any Action whose keycode equals
        // NO_ACTION's is dropped.
        if (action.keycode != NO_ACTION.keycode) {
            // The anonymous Runnable can only capture effectively final locals, and action is
            // reassigned in the switch, hence the final copy.
            final Action consumeAction = action;
            // postRunnable queues the work for libGDX's rendering thread, so keyDown runs there on
            // a later frame rather than on the thread that called keyPressed2.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Controller Remote>>>>>>>>>>>  WILL CONSUME, keyPressed " + keyCode);
                    // If GameGDX.instance is null when the Runnable runs, the press is dropped
                    // with no retry.
                    GameGDX app = GameGDX.instance;
                    if (app != null) {
                        // The game receives the Action's own keycode, not the remote's Android key
                        // code.
                        app.keyDown(consumeAction.keycode);
                    }
                }
            });
        }
    }

    /**
     * Mirrors keyPressed2, except BACK becomes JUMP in play (screen 500, no screen) whatever the
     * premium flag. A premium press and release therefore match, but a non-premium user there gets
     * ACTION_BACK pressed and JUMP released.
     */
    @Override
    public void keyReleased2(final int keyCode) {
        System.out.println("Controller Remote>>>>>>>>>>> KeyReleased() ==> " + keyCode);
        Action action = Action.NO_ACTION;
        Action NO_ACTION = Action.NO_ACTION;
        // Play/pause has no case here and falls to default, posting nothing, which matches its
        // press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                System.out.println("Controller Remote>>>>>>>>>>>  Matched KeyEvent.KEYCODE_BACK keyPressed" + keyCode);
                GameView gameView = GameManager.currentView;
                if (gameView != null && gameView.screenId == 500 && ViewGameplay.currentScreen == null) {
                    action = Action.JUMP;
                } else {
                    action = Action.ACTION_BACK;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_UP but Action UP, keyReleased" + keyCode);
                // The screen test runs again at release, so if a screen opens over play while UP
                // is held, the game gets LOOK_UPWARD pressed but ACTION_UP released.
                GameView gameView1 = GameManager.currentView;
                if (gameView1 != null && gameView1.screenId == 500 && ViewGameplay.currentScreen == null) {
                    action = Action.LOOK_UPWARD;
                } else {
                    action = Action.ACTION_UP;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_DOWN but Action ACTION_DOWN, keyReleased" + keyCode);
                GameView gameView2 = GameManager.currentView;
                if (gameView2 != null && gameView2.screenId == 500 && ViewGameplay.currentScreen == null) {
                    action = Action.DUCK;
                } else {
                    action = Action.ACTION_DOWN;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_LEFT, keyReleased" + keyCode);
                action = Action.MOVE_BACKWARD;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                System.out.println("Controller Remote>>>>>>>>>>> Matched KeyEvent.KEYCODE_DPAD_RIGHT, keyReleased" + keyCode);
                action = Action.MOVE_FORWARD;
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                System.out.println("Controller Remote>>>>>>>>>>>  Matched KeyEvent.KEYCODE_DPAD_CENTER Action select, keyReleased" + keyCode);
                GameView gameView3 = GameManager.currentView;
                if (gameView3 != null && gameView3.screenId == 500 && ViewGameplay.currentScreen == null) {
                    action = Action.FIRE;
                } else {
                    action = Action.SELECT;
                }
                break;

            default:
                break;

        }

        // Uses the same sentinel check and thread hop as keyPressed2, but ends in keyUp so the
        // game sees the release of the chosen Action.
        if (action.keycode != NO_ACTION.keycode) {
            final Action consumeAction = action;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Controller Remote>>>>>>>>>>> POSTED WILL CONSUME keyReleased" + keyCode);
                    GameGDX app = GameGDX.instance;
                    if (app != null) {
                        app.keyUp(consumeAction.keycode);
                    }
                }
            });
        }
    }
}
