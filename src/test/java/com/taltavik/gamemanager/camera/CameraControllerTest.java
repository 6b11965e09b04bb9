/*
 * Starts the launcher under Robolectric on the host GL device and drives frames by hand until
 * GameGDX reaches startup step 6, then calls CameraController.onInputEvent and watches the world
 * camera. Each frame draws through AndroidGraphics and then idles the main looper so work posted
 * during the frame has run before the next check. The flags on GameGDX, GameManager and
 * CamTranslateShake are static, so setup clears them before each launch.
 */
package com.taltavik.gamemanager.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.HostGLDevice;
import com.taltavik.platform.GameGDX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

/**
 * A hit's camera shake (CameraController.onInputEvent, as landings, bosses and explosions call it)
 * in the started game: the world camera jumps and swings up and down for the given milliseconds,
 * frame by frame as the render pass applies the camera, then comes back to where it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    private final GL10 gl = HostGLDevice.gl();
    private AndroidGraphics graphics;
    private OrthographicCamera world;

    /** The launcher's start, as AndroidLauncherStartTest drives it, up to the first view. */
    @Before
    public void start() {
        GameGDX.initialized = false;
        GameManager.currentView = null;
        CamTranslateShake.shaking = false;
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        graphics.onSurfaceCreated(gl, null);
        // The surface callbacks are invoked directly, with an 800 x 480 size, before any frame is
        // drawn.
        graphics.onSurfaceChanged(gl, 800, 480);
        // Startup is bounded by 60 seconds of wall clock, so a stalled step fails on the assertion
        // below instead of hanging.
        long end = System.currentTimeMillis() + 60_000;
        while (launcher.gameGdx.startupStep < 6 && System.currentTimeMillis() < end) frame();
        assertEquals(6, launcher.gameGdx.startupStep);
        world = GameManager.camera.worldCamera;
    }

    private void frame() {
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShakeSwingsTheCameraAndSettlesWhereItStarted() {
        float startX = world.position.x, startY = world.position.y;
        // With 100 milliseconds and 20f, the camera drops by 10 at once, half of the 20f, before
        // any frame is drawn.
        CameraController.onInputEvent(100, 20f, 1);
        assertTrue(CamTranslateShake.shaking);
        assertEquals(startY - 10, world.position.y, 0.001f);

        float highest = world.position.y, lowest = world.position.y;
        int frames = 0;
        long end = System.currentTimeMillis() + 5000;
        // Bounded by 5 seconds of wall clock, so a shake that never ends fails the assertion
        // below.
        while (CamTranslateShake.shaking && System.currentTimeMillis() < end) {
            // a second hit during the shake only starts its clock again
            if (frames == 2) CameraController.onInputEvent(100, 20f, 1);
            frame();
            // Keeping the highest and lowest y over all frames shows whether the swing went both
            // above and below the start.
            highest = Math.max(highest, world.position.y);
            lowest = Math.min(lowest, world.position.y);
            frames++;
        }
        assertFalse("the shake ends", CamTranslateShake.shaking);
        assertTrue("it swung both ways", highest > startY && lowest < startY);
        // x must come back exactly, with zero tolerance, while y may be off by 0.01 after the
        // swing.
        assertEquals(startX, world.position.x, 0f);
        assertEquals(startY, world.position.y, 0.01f);
    }

    @Test
    public void aDisabledCameraDoesNotShake() {
        // Disabled, the call must neither set the shaking flag nor make the first jump.
        GameManager.camera.enabled = false;
        float startY = world.position.y;
        CameraController.onInputEvent(100, 20f, 1);
        assertFalse(CamTranslateShake.shaking);
        assertEquals(startY, world.position.y, 0f);
    }
}
