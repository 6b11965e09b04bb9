/*
 * Drives one level through LevelPlay with the libGDX net layer swapped for a proxy.
 * ExtensionManager.fetchServerFeedback runs on its own thread while the level keeps running
 * frames; the test then goes through the debug layer by taps on GUI buttons, keys and touches. The
 * static flags these steps flip are shared with every other test in the run, so restore puts each
 * one back afterwards, including the saved Gdx.net in case an assertion failed before the test put
 * it back itself. The steps must run in order, because each one relies on the state the one before
 * left.
 */
package com.taltavik.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.LevelPlay;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A device that the backend's answer marks as a test device, in a running level: the game's own
 * parse of the BackendManager answer (handed over by libGDX's net layer, so no server is needed)
 * starts the debug layer; DebugConfigView turns tools on and keeps them for the next start; key 9
 * switches the layer off and on; the entity selector picks the tank under a press and moves it
 * with the drag, and the attribute display holds it; the free scroller takes the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLayerTest {
    /**
     * The Gdx.net that was in place before the test swapped it. It stays null until the test gets
     * that far, so restore then leaves Gdx.net alone.
     */
    private Net net;

    @After
    public void restore() {
        if (net != null) Gdx.net = net;
        Game.useAudioVolumeFile = true;
        Game.isRewardGranted = false;
        ExtensionManager.isTestDevice = false;
        GameManager.overlay = null;
        RealUserLoadingGUI.instance = null;
        CloudSyncManager.testFlag = false;
        Debug.initialized = false;
        Debug.topLevelDebug = false;
        DebugConfigView.active = false;
        DebugFreeScroller.isScrolling = false;
        DebugScreenDisplay.showDebugValues = false;
    }

    @Test
    public void aTestDeviceAnswerStartsTheDebugLayerOverTheLevel() throws Exception {
        LevelPlay play = LevelPlay.start();
        net = Gdx.net;
        Gdx.net = answering("{\"isTestDevice\":true}");
        ExecutorService sdkThread = Executors.newSingleThreadExecutor();
        // The fetch runs off the game thread. play.run keeps the level running frames until the
        // fetch is done or 30 000 ms pass.
        Future<?> fetch = sdkThread.submit(ExtensionManager::fetchServerFeedback);
        play.run(30_000, fetch::isDone);
        sdkThread.shutdown();
        // get rethrows any exception from the fetch, so a failure inside it fails the test instead
        // of passing unnoticed.
        fetch.get();
        Gdx.net = net;
        assertTrue("the debug layer did not start", Debug.initialized && Debug.topLevelDebug);
        assertTrue(ExtensionManager.isTestDevice && RealUserLoadingGUI.isCreated());

        DebugConfigView config = (DebugConfigView) Debug.views.get("DebugConfigView");
        tap(play, config.openButton);
        assertTrue(DebugConfigView.active);
        for (int i = 0; i < config.options.count(); i++) {
            GUIObject option = (GUIObject) config.options.get(i);
            // Only the three options named by the pattern are tapped, each once; the others keep
            // their state.
            if (option.text.matches("Entity Selector|Display Gameplay Attributes|Free Scroller")) tap(play, option);
        }
        tap(play, config.closeButton);
        assertFalse(DebugConfigView.active);
        // The option is saved under "debug_" followed by its button text, with the string "true"
        // as the value.
        assertEquals("true", Storage.getString("debug_Display Gameplay Attributes", null));
        // Cleared by hand so that only Debug.initialize reading the stored option can set it
        // again.
        DebugScreenDisplay.showDebugValues = false;
        Debug.initialize();
        assertTrue("the option was not kept for the next start", DebugScreenDisplay.showDebugValues);

        key(play, KeyEvent.KEYCODE_9);
        assertFalse(Debug.topLevelDebug);
        key(play, KeyEvent.KEYCODE_J);
        assertFalse("a tool answered with the layer off", DebugFreeScroller.isScrolling);
        key(play, KeyEvent.KEYCODE_9);
        assertTrue(Debug.topLevelDebug);

        Entity tank = LevelPlay.entity("EnemySimpleStandTank1");
        // Screen position of the tank: its world position less the camera's view origin on each
        // axis.
        float x = tank.position.x - CameraController.getViewX(), y = tank.position.y - CameraController.viewRect.getY();
        play.touchScreen(MotionEvent.ACTION_DOWN, x, y);
        assertSame("the tank under the press is not picked", tank, DebugEntitySelector.selectedEntity);
        assertSame(tank, DebugScreenDisplay.debugValues.get("selectedEntity"));
        play.touchScreen(MotionEvent.ACTION_MOVE, x + 100, y);
        // A frame is run so the drag is applied to the tank before its position is read.
        play.frame();
        assertEquals(1500, tank.position.x, 1);
        play.touchScreen(MotionEvent.ACTION_UP, x + 100, y);
        assertNull(DebugEntitySelector.selectedEntity);

        key(play, KeyEvent.KEYCODE_J);
        assertTrue(DebugFreeScroller.isScrolling);
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        play.frame();
        // DPAD_RIGHT moves the scroll object right of the player. The next check holds the camera
        // centred on it horizontally: view x equals its x less half the screen width.
        assertTrue(DebugFreeScroller.scrollObject.position.x > ViewGameplay.player.position.x);
        assertEquals("the camera does not follow the free scroller",
                DebugFreeScroller.scrollObject.position.x - GameManager.screenWidth / 2f, CameraController.getViewX(), 1);
    }

    private static void key(LevelPlay play, int code) {
        play.key(code, 0, InputDevice.SOURCE_KEYBOARD);
    }

    private static void tap(LevelPlay play, GUIObject button) {
        play.tapScreen(button.posX, button.posY);
    }

    /** libGDX's net layer, answering the BackendManager request with body and failing the others. */
    private static Net answering(String body) {
        // A proxy HttpResponse that answers getStatus with 200 and getResultAsString with body;
        // every other method returns null.
        Net.HttpResponse response = (Net.HttpResponse) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.HttpResponse.class},
                (proxy, method, args) -> method.getName().equals("getStatus") ? new HttpStatus(200)
                        : method.getName().equals("getResultAsString") ? body : null);
        return (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendHttpRequest")) {
                Net.HttpResponseListener listener = (Net.HttpResponseListener) args[1];
                // Only a URL ending in the BackendManager path gets the answer. Every other
                // request fails at once with a ConnectException, so nothing waits on a network.
                if (((Net.HttpRequest) args[0]).getUrl().endsWith("/BackendManager/BackendManager.php")) listener.handleHttpResponse(response);
                else listener.failed(new ConnectException("no server in this test"));
            }
            // Every Net method returns false if its return type is boolean and null otherwise;
            // sendHttpRequest answers through the listener instead.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }
}
