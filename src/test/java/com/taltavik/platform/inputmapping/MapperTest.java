/*
 * Drives GameGDX's input callbacks with key, gamepad-button and stick events, and checks which
 * game codes the installed Mapper forwards to GameManager.currentView. A ListeningView logs every
 * code it receives into the shared heard list, so each assertion compares the exact order of downs
 * and ups. Each test starts from a new Mapper bound to a new GameManager. The static guiMode flag
 * and current view outlive a test, so the teardown resets them. Menu mode is checked separately
 * because there the stick pulses directions over repeated Mapper.update calls.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Input from the device to the game: libGDX hands keys and gamepad events to GameGDX, whose Mapper
 * turns them into the game's key codes for the current view (176 jump, 116/117 left/right,
 * 118 enter, as Mapper's tables give them).
 */
@RunWith(RobolectricTestRunner.class)
public class MapperTest {
    /**
     * Ordered log of "down N" and "up N" entries written by ListeningView; tests clear it between
     * phases so each assertion sees only its own events.
     */
    private final List<String> heard = new ArrayList<>();
    private GameGDX game;

    @Before
    public void start() {
        // The launcher activity is set up before GameGDX.instance is read and before Storage.init
        // runs.
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        game = GameGDX.instance;
        Storage.init();
        // what initGame does for input
        GameManager gameManager = new GameManager();
        // A new Mapper per test, so press state tracked by the previous test's Mapper is not
        // carried over.
        GameGDX.inputMapper = new Mapper();
        GameGDX.inputMapper.setGameManager(gameManager);
        GameManager.currentView = new ListeningView(heard);
    }

    @After
    public void stop() {
        // guiMode is static, so leaving it set would switch every later test into menu mapping.
        Mapper.guiMode = false;
        GameManager.currentView = null;
    }

    @Test
    public void aKeyPressReachesTheViewAsTheGameCode() {
        game.keyDown(Keys.SPACE);
        // A second press of a key already held is expected to add nothing, so the log has a single
        // down 176 before the up.
        game.keyDown(Keys.SPACE);
        game.keyUp(Keys.SPACE);
        game.keyDown(Keys.LEFT);
        game.keyUp(Keys.LEFT);
        game.keyDown(Keys.SPACE);
        assertEquals(List.of("down 176", "up 176", "down 116", "up 116", "down 176"), heard);
    }

    @Test
    public void theXZAndCKeysAreLetGoAsTheyArePressed() {
        // Each key is released before the next is pressed; the expected codes are X 173, Z 175, C
        // 152, in that order.
        for (int key : new int[] {Keys.X, Keys.Z, Keys.C}) {
            game.keyDown(key);
            game.keyUp(key);
        }
        assertEquals(List.of("down 173", "up 173", "down 175", "up 175", "down 152", "up 152"), heard);
    }

    @Test
    public void anExtraAxisOfTheGamepadIsLeftAlone() {
        // Axis 6 at 0.8 is expected to log nothing, while axis 0 at the same value logs RIGHT down
        // and LEFT up.
        game.axisMoved(null, 6, 0.8f);
        game.axisMoved(null, 0, 0.8f);
        assertEquals(List.of("down 117", "up 116"), heard);
    }

    @Test
    public void aGamepadReachesTheSameActions() {
        game.buttonDown(null, RIXboxMapping.buttonA);
        game.buttonUp(null, RIXboxMapping.buttonA);
        assertEquals(List.of("down 176", "up 176"), heard);
        heard.clear();

        // the left stick pushed right presses RIGHT and lets go of LEFT; back at the centre both go
        game.axisMoved(null, 0, 0.8f);
        assertEquals(List.of("down 117", "up 116"), heard);
        heard.clear();
        // A value of 0.1 is expected to count as centred: both directions are released, LEFT
        // first.
        game.axisMoved(null, 0, 0.1f);
        assertEquals(List.of("up 116", "up 117"), heard);
    }

    @Test
    public void inMenusTheStickPulsesDirectionsAndButtonAIsEnter() {
        // With guiMode on, button A maps to 118 instead of 176.
        Mapper.guiMode = true;
        game.buttonDown(null, RIXboxMapping.buttonA);
        game.buttonUp(null, RIXboxMapping.buttonA);
        assertEquals(List.of("down 118", "up 118"), heard);
        heard.clear();

        game.axisMoved(null, 0, -0.9f);
        // Forty updates are expected to cover exactly one repeat, so the log holds two pulses,
        // each an immediate down and up of 116.
        for (int frame = 0; frame < 40; frame++) GameGDX.inputMapper.update();
        // once at once, again after 31 frames while the stick is held
        assertEquals(List.of("down 116", "up 116", "down 116", "up 116"), heard);
    }

    /** A view that writes down the key codes it is given. */
    static class ListeningView extends GameView {
        /**
         * The list the test owns, so entries show up in the test's heard field directly.
         */
        final List<String> heard;

        ListeningView(List<String> heard) {
            super("");
            this.heard = heard;
        }

        /**
         * Only key down and up are logged; every other callback does nothing, so no other event
         * enters the log.
         */
        @Override public void onKeyDown(int code) { heard.add("down " + code); }
        @Override public void onKeyUp(int code) { heard.add("up " + code); }
        @Override public void paint(PolygonSpriteBatch spriteBatch, float dt) {}
        @Override public void render(PolygonSpriteBatch spriteBatch) {}
        @Override public void render3D(ModelBatch modelBatch) {}
        @Override public void onEnter() {}
        @Override public void onExit() {}
        @Override public void onCommand(int ordinal, int action, String[] params) {}
        @Override public void onPointerDrag(int x, int y, int pointerId) {}
        @Override public void onPointerDown(int x, int y, int pointerId) {}
        @Override public void onKeyEvent(int param, int type) {}
        @Override public void onPointerUp(int x, int y, int pointerId) {}
        @Override public void onMessage(String msg) {}
        @Override public void onUpdateEnd() {}
        @Override public void onRefresh() {}
        @Override public void deallocate() {}
    }
}
