/*
 * Starts the real launcher activity under Robolectric and drives its GL frames by hand, counting
 * how often the shop instance changes along the way. startProgram clears static state left by
 * earlier tests, creates an 800x480 surface and frames until GameGDX reaches startup step 6.
 * runSplash then frames until the splash gives way to another view. One test checks where a new
 * player lands and that the subscription prices arrive; the other checks a player with progress 2.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.HostGLDevice;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

/**
 * The splash moving on, from the program's start as the launcher runs it: once the (offline)
 * remote config is ready, the game's systems load the shipped shop and level list, once (and ask the
 * store for the subscription prices), and the splash sends a new player into the first level and a
 * returning player to level select.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewSplashTest {
    private AndroidGraphics graphics;
    private GL10 gl;
    private GameGDX game;
    /** How many times the shop was loaded while the frames ran. */
    private int shopLoads;
    /**
     * The last shop instance seen; every change of identity adds one to shopLoads.
     */
    private InformationCenter shop;

    private void startProgram() {
        // statics that an earlier test in the same sandbox may have set
        GameGDX.initialized = false;
        GameManager.currentView = null;
        ViewSplash.resetAssetsLoaded();
        ViewSplash.setRemoteConfigReady(false);
        InformationCenter.instance = null;
        Storage.cache.clear();
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        gl = HostGLDevice.gl();
        // The created and changed surface calls come before the first onDrawFrame, as the GL
        // thread would deliver them; 800x480 becomes the surface size.
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 800, 480);
        game = launcher.gameGdx;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 60_000 && game.startupStep < 6) frame();
    }

    private void frame() {
        graphics.onDrawFrame(gl);
        // Runs whatever was posted to the Android main thread, so that work keeps pace with the
        // frames.
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by identity, so any new InformationCenter counts as a load even if its content
        // is the same. The first instance seen after the reset to null counts as 1.
        if (InformationCenter.instance != shop) {
            shop = InformationCenter.instance;
            shopLoads++;
        }
    }

    /** Frames until the splash has handed over to the next view (60 s at most). */
    private void runSplash() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 60_000 && GameManager.currentView instanceof ViewSplash) frame();
    }

    @Test
    public void aNewPlayerIsSentIntoTheFirstLevel() {
        startProgram();
        runSplash();

        // Exactly one new shop instance across startup and the splash together.
        assertEquals("the shop loads once", 1, shopLoads);
        assertEquals(ViewGameplay.class, GameManager.currentView.getClass());
        assertEquals(500, GameManager.currentView.screenId);
        assertEquals("maps/episode1/area01/mission01/mission01.map", LevelInfo.getCurrentLevel().getMapPath());
        // the store's subscription prices are fetched for the subscription view
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 10_000 && "".equals(Game.subscriptionPrices[1])) frame();
        assertEquals("USD 0.99", Game.subscriptionPrices[1]);
    }

    @Test
    public void aPlayerPastTheSecondLevelIsSentToLevelSelect() {
        startProgram();
        // Stored after startup but before runSplash, so the splash hands over on this progress.
        Storage.putString("lastLevelUnlocked_NEW", "2");
        runSplash();

        // With progress 2 the second level also counts as completed, and the splash goes to the
        // level select, screen 505.
        assertEquals(2, LevelInfo.getLastLevelUnlocked());
        assertTrue(LevelInfo.getSecondLevel().isCompleted());
        assertEquals(ViewLevelSelect.class, GameManager.currentView.getClass());
        assertEquals(505, GameManager.currentView.screenId);
    }
}
