package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewSplash;
import com.taltavik.platform.GameGDX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

/**
 * The program's start: the launcher activity is built and resumed, its libGDX surface is created on
 * the host GL device, and frames are drawn (the main looper idled between them) until the start-up
 * has run initGame and the first view has been drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherStartTest {

    @Test
    public void startShowsTheFirstView() {
        long start = System.currentTimeMillis();
        // statics that an earlier test in the same sandbox may have set
        GameGDX.initialized = false;
        GameManager.currentView = null;

        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
        GL10 gl = HostGLDevice.gl();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, 800, 480);

        GameGDX game = launcher.gameGdx;
        int frames = 0;
        // 6 start-up frames, with the start-up thread's load between steps 2 and 3, then the view's
        while (System.currentTimeMillis() - start < 60_000
                && !(game.startupStep == 6 && game.polygonBatch.totalRenderCalls > 0)) {
            graphics.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
            frames++;
        }

        assertTrue("initGame has not run; start-up step " + game.startupStep, GameGDX.initialized);
        assertEquals(6, game.startupStep);
        assertEquals(ViewSplash.class, GameManager.currentView.getClass());
        assertEquals(516, GameManager.currentView.screenId);
        assertTrue("the first view was not drawn", game.polygonBatch.totalRenderCalls > 0);
        System.out.println("Started in " + (System.currentTimeMillis() - start) + " ms, " + frames + " frames: first view "
                + GameManager.currentView.getClass().getSimpleName() + " (screen " + GameManager.currentView.screenId
                + ") drawn in " + game.polygonBatch.totalRenderCalls + " batch flushes");
    }
}
