package com.taltavik.newgameproject.android;

import static com.taltavik.newgameproject.android.LevelPlay.entity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.android.ControllerSupport.ControllerManagerV2;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.screens.ScreenFadeOut;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Level 1 played from the start with the keys of each device, as the device sends them to the
 * libGDX view: a QWERTY keyboard (KeyboardController's keys), a game pad (gdx-controllers, then
 * ControllerManagerV2's pad mapping) and a TV's remote (its help on the loading screen, then the
 * remote mapping); the pad's stick moves the player; the story answers a key.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePlayTest {
    static final int PAD = 77;

    /** The device's statics are put back, for the next test in this JVM. */
    @Before
    @After
    public void resetDevice() {
        Game.isPremiumUser = false;
        ControllerManagerV2.instance = null;
        ViewGameplay.boosterScreen = null;
    }

    /** An attached game pad, with the two axes of a stick when asked. */
    static void attachPad(String name, boolean stick) {
        InputDevice pad = ShadowInputDevice.makeInputDeviceNamed(name);
        ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        ReflectionHelpers.setField(pad, "mId", PAD);
        for (int axis : stick ? new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y} : new int[0]) {
            ReflectionHelpers.callInstanceMethod(pad, "addMotionRange", ClassParameter.from(int.class, axis),
                    ClassParameter.from(int.class, InputDevice.SOURCE_JOYSTICK), ClassParameter.from(float.class, -1f),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(float.class, 0f));
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
    }

    /** Jump leaves a pad, shoot until the tank is dead, jump walks on into the end switch. */
    static void playLevel(LevelPlay play, Runnable jump, Runnable shoot) {
        Entity fightPad = entity("StopPlayerFight");
        Entity tank = entity("EnemySimpleStandTank1");
        jump.run();
        play.run(20_000, () -> ViewGameplay.player.position.x >= fightPad.position.x);
        assertEquals("the player did not walk to the pad in front of the tank", fightPad.position.x, ViewGameplay.player.position.x, 1);
        for (int shot = 0; shot < 30 && tank.currentHP > 0; shot++) {
            shoot.run();
            play.run(400, () -> false);
        }
        assertTrue("the tank did not die", tank.currentHP <= 0);
        play.run(3_000, () -> false);
        jump.run();
        play.run(20_000, () -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen);
        assertSame("the level did not end in the level-clear screen", ViewGameplay.levelClearScreen, ViewGameplay.currentScreen);
    }

    @Test
    public void keyboardPlaysALevel() {
        RuntimeEnvironment.setQualifiers("+qwerty");
        LevelPlay play = LevelPlay.start();
        assertTrue(GameGDX.desktopMode);
        playLevel(play, () -> play.key(KeyEvent.KEYCODE_SPACE, 0, InputDevice.SOURCE_KEYBOARD),
                () -> play.key(KeyEvent.KEYCODE_A, 0, InputDevice.SOURCE_KEYBOARD));
    }

    @Test
    public void gamePadPlaysALevel() {
        attachPad("Game pad", false);
        LevelPlay play = LevelPlay.start();
        playLevel(play, () -> play.key(KeyEvent.KEYCODE_BUTTON_A, PAD, InputDevice.SOURCE_GAMEPAD),
                () -> play.key(KeyEvent.KEYCODE_BUTTON_X, PAD, InputDevice.SOURCE_GAMEPAD));
    }

    /** The pad's stick, as its motion events reach the view: pushed right the player walks right, let go he stops. */
    @Test
    public void gamePadStickMovesThePlayer() {
        attachPad("Game pad", true);
        LevelPlay play = LevelPlay.start();
        stick(play, 1f);
        play.run(1_000, () -> ViewGameplay.player.rightHeld);
        assertTrue("the stick pushed right does not move the player right", ViewGameplay.player.rightHeld);
        stick(play, 0f);
        play.run(1_000, () -> !ViewGameplay.player.rightHeld);
        assertFalse("the stick let go does not stop the player", ViewGameplay.player.rightHeld);
    }

    static void stick(LevelPlay play, float x) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        long t = SystemClock.uptimeMillis();
        play.view.dispatchGenericMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
        play.frame();
    }

    /**
     * A TV: the loading screen draws the remote's help; the remote (Mi TV's "virtual-remote", a
     * game pad to the system) plays the level with the remote mapping: BACK jumps, OK shoots.
     */
    @Test
    public void tvRemotePlaysALevel() {
        attachPad("virtual-remote", false);
        GameGDX.initialized = false;
        GameManager.currentView = null;
        ViewGameplay.currentScreen = null;
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf(launcher.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        LevelPlay play = new LevelPlay(launcher);
        int[] helpWidth = {0};
        play.run(90_000, () -> {
            if (ViewGameplay.currentScreen instanceof ScreenLoading && ((ScreenLoading) ViewGameplay.currentScreen).background != null) {
                helpWidth[0] = ((ScreenLoading) ViewGameplay.currentScreen).background.getWidth();
            }
            return LevelPlay.loadFailed() || GameManager.currentView instanceof ViewGameplay && ViewGameplay.currentScreen == null && ViewGameplay.player != null;
        });
        assertTrue("not a TV", Game.isPremiumUser);
        assertEquals("the loading screen does not draw the TV help", 1280, helpWidth[0]);
        // as the launcher picks the mapping on the remote's first motion event
        ControllerManagerV2.selectController("virtual-remote", InputDevice.SOURCE_MOUSE);
        playLevel(play, () -> play.key(KeyEvent.KEYCODE_BACK, PAD, InputDevice.SOURCE_DPAD),
                () -> play.key(KeyEvent.KEYCODE_DPAD_CENTER, PAD, InputDevice.SOURCE_DPAD));
    }

    /** The story (the giant robo's end) by key: A presses its selected button, which skips on to the gameplay. */
    @Test
    public void keysWorkTheStory() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        LevelInfo.selectLevelById(1);
        Game.showViewAtCenter(500);
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.fadeOutScreen != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 60_000));
        ViewsFixture.skipBooster();
        ScreenFadeOut.releaseGameplay();
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewStory && ((ViewStory) GameManager.currentView).ready
                && ((ViewStory) GameManager.currentView).skipButton.visible, 30_000));
        View view = ((AndroidGraphics) ViewsFixture.launcher.getGraphics()).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0));
        ViewsFixture.frame();
        view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));
        assertTrue("A does not skip the story", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay, 20_000));
    }
}
