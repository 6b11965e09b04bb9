/*
 * A game view that hosts a mock store. On construction it pauses the game, then passes drawing,
 * updates, keys and touches to a MockStoreManager. The constructor builds the manager, clears the
 * ButtonScanner cache, pauses the game and registers the view as a lifecycle listener, logging the
 * time each step takes. Key and touch callbacks are ignored while the client interface reports
 * busy. The back key only sets exitRequested; the next updateView then either exits the game or
 * removes this view, depending on MockStoreManager.spotName.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import android.util.Log;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

import java.util.Locale;

public class ViewMockStoreView extends GameView implements LifeCycleEventListener {
    public final boolean initialized = true;
    public MockStoreManager mockStoreManager;
    /**
     * Set by onBackPressed and read in updateView, so closing happens on the next update instead
     * of inside the key callback.
     */
    public boolean exitRequested = false;
    /**
     * Started by resumeTimer, and only while the manager is showing its loading state.
     */
    public Timer timer=new Timer(1.0f);
    public final boolean useDefault;

    public ViewMockStoreView(JsonValue data, boolean isDefault) {
        super("ViewMockStoreView", 15, null);
        long constructorStartedAt = System.nanoTime();
        long stepStartedAt = constructorStartedAt;
        Log.d("ViewMockStoreLoad", "Constructor entered (GameView super constructor already completed)");

        mockStoreManager = new MockStoreManager(data, isDefault);
        stepStartedAt = logTiming("new MockStoreManager", stepStartedAt, constructorStartedAt);

        // Always true; isDefault reaches only MockStoreManager.
        useDefault = true;
        stepStartedAt = logTiming("set useDefault", stepStartedAt, constructorStartedAt);

        ButtonScanner.clearCache();
        stepStartedAt = logTiming("ButtonScanner.clearAllButtons", stepStartedAt, constructorStartedAt);

        // The updateView close branch and deallocate both call resumeGame to undo this pause.
        ExtensionGDX.clientInterface.pauseGame(true,true);
        stepStartedAt = logTiming("pauseGame", stepStartedAt, constructorStartedAt);

        // Registration is what makes onResume and onPause reach this view; deallocate removes it
        // again.
        ExtensionManager.lifeCycleListeners.add(this);
        logTiming("register lifecycle listener", stepStartedAt, constructorStartedAt);

        Log.d("ViewMockStoreLoad",
                "Constructor completed in " +
                        formatNanos(System.nanoTime() - constructorStartedAt) +
                        " ms (excluding GameView super constructor)");
    }

    /**
     * Returns the end time so the caller can chain it as the next step's start. Example:
     * constructor at 0 ns, step from 1,000,000 to 3,500,000 ns logs "took 2.500 ms; cumulative
     * 3.500 ms" and returns 3,500,000.
     */
    public static long logTiming(String message, long stepStartedAt, long constructorStartedAt) {
        long stepEndedAt = System.nanoTime();
        Log.d("ViewMockStoreLoad",
                message + " took " + formatNanos(stepEndedAt - stepStartedAt) +
                        " ms; cumulative " + formatNanos(stepEndedAt - constructorStartedAt) + " ms");
        return stepEndedAt;
    }

    public static String formatNanos(long nanos) {
        // Locale.US keeps a dot as the decimal separator; 1,234,567 ns becomes "1.235".
        return String.format(Locale.US, "%.3f", nanos / 1_000_000.0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object resultObject) {
        // Restarts the timer when the app resumes, but only if the manager is still loading.
        resumeTimer();
    }

    @Override
    public void onPause(Object resultObject) {
        pauseView();
    }

    @Override
    public void onFocusChanged(boolean hasFocus, String reason) {

    }

    @Override
    public void onBackKey(Object resultObject) {

    }

    @Override
    public void onExit(Object resultObject) {

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // While busy, returning false leaves the key unhandled and keeps it from the manager.
        if(ExtensionGDX.clientInterface.isBusy()) return false;

        mockStoreManager.keyDown(keyCode);
        return false;
    }

    public boolean pauseView() {
        return false;
    }

    public boolean resumeTimer(){
        if (mockStoreManager.showingLoading){
            timer.start();
        }
        return false;
    }

    @Override
    public void deallocate() {
        ExtensionGDX.clientInterface.resumeGame();
        ExtensionManager.lifeCycleListeners.remove(this);
        mockStoreManager.unload();
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        if(ExtensionGDX.clientInterface.isBusy()) return false;
        // 4 is the back key
        if(keyCode == 4) {onBackPressed(); return true;}
        // Every key other than back goes to the manager, and false is still returned.
        mockStoreManager.keyUp(keyCode);
        return false;
    }

    @Override
    public boolean onBackPressed() {
        exitRequested = true;
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        mockStoreManager.draw(spriteBatch);
    }

    @Override
    public boolean onTouchDown(int pointerNo, float touchX, float touchY) {
        if(ExtensionGDX.clientInterface.isBusy()) return false;
        mockStoreManager.touchDown(pointerNo,touchX,touchY);
        // After passing the touch on, returns true to claim the event; returns false while busy.
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerNo, float touchX, float touchY) {
        if(ExtensionGDX.clientInterface.isBusy()) return false;
        mockStoreManager.touchUp(pointerNo,touchX,touchY);
        return true;
    }

    @Override
    public boolean isInteractive() {
        return !ExtensionGDX.clientInterface.isBusy();
    }

    @Override
    public void updateView() {
        if(exitRequested)  {

            // The literal comes first in the check, so a null spotName falls through to closing
            // only this view.
            if (MockStoreManager.spotName != null && MockStoreManager.spotName.equals("GAME_EXIT")) {
                ExtensionGDX.clientInterface.exitGame();
            }else{
                ExtensionGDX.deallocateView();
                ExtensionGDX.clientInterface.resumeGame();
            }
        }else {
            // Until exit is requested, each update call advances the manager.
            mockStoreManager.update();
        }
    }
}
