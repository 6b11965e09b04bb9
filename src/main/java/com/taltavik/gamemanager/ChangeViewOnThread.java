/*
 * Schedules a view change on the libGDX render thread through Gdx.app.postRunnable, one request at
 * a time. The static changing flag and pendingRunnable are set when a request is made and cleared
 * by the runnable after it runs. When it runs, the change either acts on codes held in
 * Game.maxLevels and resets that code to 50, or it changes or resumes the current view.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenReset;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.utilities.Debug;

public class ChangeViewOnThread {

    public static boolean changing = false;
    public static Runnable pendingRunnable = null;

    public static void setChanging(boolean changing) {
        ChangeViewOnThread.changing = changing;
    }

    public static void setPendingRunnable(Runnable pendingRunnable) {
        ChangeViewOnThread.pendingRunnable = pendingRunnable;
    }

    public static void requestViewChange(final int viewId) {

        // A request made while another is in progress is dropped, not queued.
        if (changing) return;
        changing = true;
        Debug.log("changinggggggggg");
        // If the previous runnable is still queued, changing stays set, and that runnable clears
        // it when it runs.
        if (isRunnablePending()) return;
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                applyViewChange(viewId);
                setChanging(false);
                setPendingRunnable(null);

            }
        };
        Gdx.app.postRunnable(pendingRunnable);
    }

    public static void clearPending() {
        pendingRunnable = null;
    }


    public static boolean isRunnablePending() {
        Array<Runnable> glThreadRunnables = GameGDX.instance.platform.getRunnables();
        if (glThreadRunnables == null) return false;
        for (Runnable r : glThreadRunnables) {
            if (r.equals(pendingRunnable)) {
                return true;
            }
        }
        return false;
    }

    public static void applyViewChange(int id) {
        if (GameManager.currentView instanceof ViewGameplay) {
            // In gameplay, the values 51, 52 and 53 each trigger one screen action. Any value is
            // then reset to 50, and the requested id is ignored.
            switch (Game.maxLevels){
                case 51:
                    // With 51, the current screen must be a ScreenReset, or the cast throws
                    // ClassCastException.
                    ScreenReset screenReset = (ScreenReset) ViewGameplay.currentScreen;
                    screenReset.playExitAnimation();
                    break;
                case 52:
                    ViewGameplay.getInstance();
                    ViewGameplay.showExitScreen();
                    break;
                case 53:
                    ViewGameplay.getInstance().showLevelClearScreen();
                    break;
                default:
                    break;
            }
            Game.maxLevels = 50;
            return;
        }
        if (Game.maxLevels == 54) {
            Game.maxLevels = 50;
            return;
        }

        if(null == GameManager.currentView) {
            // While loading is active, a request for id 500 is dropped.
            if(500 == id && (GameGDX.loadingActive || ScreenLoading.loadingScreenActive)) {
                return;
            }
            Game.changeView(id);
        }
        else {
            // When a view is present, the id is not used; the current view is resumed instead.
            GameManager.currentView.onResume();
        }
    }

}
