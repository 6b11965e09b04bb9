/*
 * Plays the whole Android launcher under Robolectric, one frame at a time, so that tests can drive
 * a real level. start clears the static state that the wait conditions read, builds the activity
 * and sizes its GL surface. It then plays frames until the gameplay view has its player and clears
 * the booster screen. Inputs are sent to the libGDX view, and a frame follows each one so the game
 * reads it. frame draws once and then drains the main looper. Every wait is bounded by wall-clock
 * time, so the number of frames a wait plays depends on how fast frames run.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.ScreenBooster;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The program run from its start as the start test runs it, for tests that play a level: frames
 * are drawn (the main looper idled between them) and touches go through the libGDX view of the
 * 800x480 surface, which the 1280x720 game screen is stretched over.
 */
public final class LevelPlay {
    /**
     * The game object that the launcher created, which tests read directly.
     */
    public final GameGDX game;
    final AndroidGraphics graphics;
    final GL10 gl;
    final View view;

    /**
     * The launcher must already be set up, because its graphics and gameGdx are read here.
     */
    LevelPlay(AndroidLauncher launcher) {
        graphics = (AndroidGraphics) launcher.getGraphics();
        view = graphics.getView();
        gl = HostGLDevice.gl();
        // Surface creation comes before the size change, in the order a GL surface reports them.
        graphics.onSurfaceCreated(gl, null);
        // This fixes the 800x480 pixel size that touchScreen scales game-screen points into.
        graphics.onSurfaceChanged(gl, 800, 480);
        game = launcher.gameGdx;
    }

    /**
     * Starts the launcher as a new player and plays frames until the level the splash hands over to
     * has loaded or its load has failed (90 s at most; the splash waits for remote config).
     */
    public static LevelPlay start() {
        // These statics are what the wait conditions read, so leftovers from an earlier start
        // would end the wait at once.
        GameGDX.initialized = false;
        GameManager.currentView = null;
        ViewGameplay.currentScreen = null;
        LevelPlay play = new LevelPlay(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
        // The wait also ends when the load fails or time runs out, and nothing here fails the
        // test, so callers must check loadFailed themselves.
        play.run(90_000, () -> loadFailed() || GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.currentScreen == null && ViewGameplay.player != null);
        // the booster screen opens over the level shortly after: its SKIP closes it, as a player does
        ScreenBooster booster = ViewGameplay.boosterScreen;
        if (booster != null) {
            // The SKIP tap is sent only once the booster shows and its skeleton has reached the
            // idle animation; the exit button's x and y are used as game-screen points.
            play.run(10_000, () -> ViewGameplay.currentScreen == booster && booster.skeleton.animationIndex == booster.idleAnimId);
            play.tapScreen(booster.exitButton.getX(), booster.exitButton.getY());
            play.run(3_000, () -> ViewGameplay.currentScreen == null);
        }
        return play;
    }

    /** True while the gameplay view shows a loading screen whose load failed. */
    public static boolean loadFailed() {
        return ViewGameplay.currentScreen instanceof ScreenLoading && ((ScreenLoading) ViewGameplay.currentScreen).loadFailed;
    }

    /** The map entity of that name, as the level's map placed it. */
    public static Entity entity(String name) {
        // Fails the test with the missing name instead of returning null.
        Entity entity = (Entity) PolygonMap.decorationsByName.get(name);
        assertNotNull(name + " is not in the map", entity);
        return entity;
    }

    /** A tap on a world point, through the camera's view onto the game screen. */
    public void tap(float worldX, float worldY) {
        // Subtracts the camera's view origin; with a world x of 1500 and a view x of 1000, the tap
        // lands at screen x 500.
        tapScreen(worldX - CameraController.getViewX(), worldY - CameraController.viewRect.getY());
    }

    /** A tap on a point of the 1280x720 game screen. */
    public void tapScreen(float x, float y) {
        touchScreen(MotionEvent.ACTION_DOWN, x, y);
        touchScreen(MotionEvent.ACTION_UP, x, y);
    }

    /** One touch event (down, move or up) on a point of the game screen, then a frame. */
    public void touchScreen(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Scales game-screen points into view pixels; with a 1280x720 screen, the point (640, 360)
        // becomes (640*800/1280, 360*480/720) = (400, 240).
        MotionEvent event = MotionEvent.obtain(t, t, action, x * 800 / GameManager.screenWidth, y * 480 / GameManager.screenHeight, 0);
        view.dispatchTouchEvent(event);
        // The obtained event goes back to MotionEvent's pool once the view has handled it.
        event.recycle();
        frame();
    }

    /** A key pressed and released on the libGDX view, as a device (deviceId, source) sends it, each followed by a frame. */
    public void key(int code, int deviceId, int source) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, and the up event takes a later event time.
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0, 0, deviceId, 0, 0, source));
        frame();
        view.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, deviceId, 0, 0, source));
        frame();
    }

    public void frame() {
        // One draw of the libGDX surface, which runs a game frame.
        graphics.onDrawFrame(gl);
        // Runs everything posted to the main looper, so Android callbacks queued during the frame
        // take effect before the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays frames until done answers true or the time is up. */
    public void run(long ms, BooleanSupplier done) {
        // The deadline is wall-clock time; done is checked before each frame, so no frame is
        // played if it is already true.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) frame();
    }

    /**
     * Loads the level of that area and mission, as the level select's choice and the booster
     * view's PLAY load it, and skips the booster screen that opens over it.
     */
    public void load(int area, int mission) {
        // The view shown now is kept so that the wait needs a different gameplay view; otherwise a
        // gameplay view already on screen would end the wait at once.
        Object from = GameManager.currentView;
        com.taltavik.newgameproject.LevelInfo.selectLevelById(com.taltavik.newgameproject.LevelInfo.getLevelIndex(area, mission));
        ViewGameplay.nextAttempt();
        // Like start, this ends quietly on a failed load or on timeout.
        run(60_000, () -> loadFailed() || GameManager.currentView != from && GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.currentScreen == null && ViewGameplay.player != null);
        ScreenBooster booster = ViewGameplay.boosterScreen;
        if (booster != null) {
            // Waits for the booster's idle animation before tapping its exit button, as start
            // does.
            run(10_000, () -> ViewGameplay.currentScreen == booster && booster.skeleton.animationIndex == booster.idleAnimId);
            tapScreen(booster.exitButton.getX(), booster.exitButton.getY());
            run(3_000, () -> ViewGameplay.currentScreen == null);
        }
    }
}
