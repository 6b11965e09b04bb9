/*
 * Runnable that waits while the splash view is showing, checking once a second for up to 3000
 * checks. If the splash is still up after those checks it gives up without showing anything.
 * Otherwise it sleeps delayMs more and posts a single-button dialog with title and message to the
 * libGDX render thread.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Utility;

class DelayedPopUpTask implements Runnable {
    public String title;
    public String message;
    public int delayMs;

    @Override
    public void run() {
        int timeout = 3000;
        while (true) {
            GameView currentView = GameManager.currentView;
            // The wait also ends as soon as there is no current view.
            if (currentView == null || !currentView.viewName.equalsIgnoreCase("SplashView") || timeout <= 0) {
                break;
            }
            timeout--;
            Utility.sleepMillis(1000);
        }
        // Reaching zero means the splash never went away in time, so the dialog is dropped.
        if (timeout <= 0) {
            return;
        }
        Utility.sleepMillis(delayMs);
        // The dialog is posted to the libGDX application thread rather than shown from this
        // sleeping worker thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PlatformService.showDialogChoices(10022, title, message, new String[]{
                      "OK"});
            }
        });

    }
}
