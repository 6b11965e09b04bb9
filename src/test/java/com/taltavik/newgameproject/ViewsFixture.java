package com.taltavik.newgameproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScreenBooster;
import com.taltavik.newgameproject.GUI.ViewSplash;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.HostGLDevice;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The running program for the views' tests: the launcher started as AndroidLauncherStartTest starts
 * it, a returning player's saved values put in Storage once the splash shows, frames drawn until the
 * splash has moved on, then frames and touches given as a player gives them (on the 800x480 surface,
 * which shows the game's 1280x720 screen stretched).
 */
public final class ViewsFixture {
    public static AndroidLauncher launcher;
    /** The launcher's controller, for a test that takes the program to the background and back. */
    public static ActivityController<AndroidLauncher> controller;
    private static AndroidGraphics graphics;
    private static GL10 gl;

    /** Starts the program with the saved values ("key", "value", ...) and waits past the splash. */
    public static void start(String... saved) {
        GameGDX.initialized = false;
        GameManager.currentView = null;
        ViewGameplay.currentScreen = null;
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        gl = HostGLDevice.gl();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 800, 480);
        until(() -> launcher.gameGdx.startupStep == 6, 60_000);
        for (int i = 0; i < saved.length; i += 2) {
            Storage.putString(saved[i], saved[i + 1]);
        }
        until(() -> !(GameManager.currentView instanceof ViewSplash), 60_000);
    }

    /** The booster screen opens over a level shortly after its load: its SKIP closes it, as a player does. */
    public static void skipBooster() {
        ScreenBooster booster = ViewGameplay.boosterScreen;
        until(() -> ViewGameplay.currentScreen == booster && booster.skeleton.animationIndex == booster.idleAnimId, 10_000);
        tap(booster.exitButton.getX(), booster.exitButton.getY());
        until(() -> ViewGameplay.currentScreen == null, 3_000);
    }

    public static void frame() {
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames until the condition holds or the time is up; returns the condition. */
    public static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            frame();
        }
        return condition.getAsBoolean();
    }

    /** A tap at a point of the game's 1280x720 screen. */
    public static void tap(float x, float y) {
        x = x * 800 / GameManager.screenWidth;
        y = y * 480 / GameManager.screenHeight;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A tap whose release is handled on a worker thread, as the game's GL thread handles it on a
     * device, while this (the main, UI) thread turns its looper: for a touch whose handling waits
     * on the UI thread, such as a purchase.
     */
    public static void tapOffMainThread(float x, float y) throws Exception {
        x = x * 800 / GameManager.screenWidth;
        y = y * 480 / GameManager.screenHeight;
        touch(MotionEvent.ACTION_DOWN, x, y);
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        com.taltavik.riextensions.ExtensionTestHost.offMainThread(() -> {
            graphics.onDrawFrame(gl);
            return null;
        });
    }

    private static void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        frame();
    }
}
