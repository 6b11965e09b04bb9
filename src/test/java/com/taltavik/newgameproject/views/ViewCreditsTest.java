/*
 * Two tests of the credits view: one opens it from a level and leaves by its back button, the
 * other drives it with raw Android touch events. Both wait for the view's ready flag before
 * reading creditRoot. Both compare its top before and after a 300 ms wait to see the list move up.
 * touch turns a point of the 1280x720 game screen into a MotionEvent in the Android view's pixels
 * and runs a frame after each event.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.screens.ScreenLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The credits, opened from a level as its pause screen opens them: the list builds in the
 * background and scrolls up, a drag moves it only while the finger moves, and the back button
 * returns a player past the second level to the level select.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCreditsTest {

    @Test
    public void theCreditsScrollAndTheirBackButtonReturnsToTheLevelSelect() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        LevelInfo.selectLevelById(2);
        Game.showViewAtCenter(500);
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && !(ViewGameplay.currentScreen instanceof ScreenLoading), 60_000));

        Game.showViewAtCenter(502);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewCredits
                && ((ViewCredits) GameManager.currentView).ready, 20_000));
        ViewCredits credits = (ViewCredits) GameManager.currentView;
        // One frame runs first, so the baseline top is read after the view has updated once.
        ViewsFixture.frame();
        float top = credits.creditRoot.top;
        ViewsFixture.until(() -> false, 300);
        // A smaller top means the list has moved up.
        assertTrue("the list scrolls up", credits.creditRoot.top < top);

        ViewsFixture.tap(credits.backButton.posX, credits.backButton.posY);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewLevelSelect, 10_000));
        // The level select must also report screenId 505, not just be of the right class.
        assertEquals(505, GameManager.currentView.screenId);
    }

    @Test
    public void aFingerHeldStillAfterADragLetsTheListScrollOnUp() {
        ViewsFixture.start();
        Game.showViewAtCenter(502);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewCredits
                && ((ViewCredits) GameManager.currentView).ready, 20_000));
        ViewCredits credits = (ViewCredits) GameManager.currentView;

        // Down, then a move 60 units lower; after that the finger stays down with no further
        // events during the 300 ms wait.
        touch(MotionEvent.ACTION_DOWN, 640, 300);
        touch(MotionEvent.ACTION_MOVE, 640, 360);
        float top = credits.creditRoot.top;
        ViewsFixture.until(() -> false, 300);
        assertTrue("the list drifts on under a finger held still", credits.creditRoot.top < top);
        // The finger is lifted only after the check, so the drift was measured while it was still
        // down.
        touch(MotionEvent.ACTION_UP, 640, 360);
    }

    /** One touch event on a point of the game's 1280x720 screen, then a frame. */
    private static void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes the Android view's pixels, so x and y are scaled by
        // 800/screenWidth and 480/screenHeight; with a screenWidth of 1280, x 640 becomes 640 *
        // 800 / 1280 = 400.
        MotionEvent event = MotionEvent.obtain(t, t, action, x * 800 / GameManager.screenWidth, y * 480 / GameManager.screenHeight, 0);
        ((AndroidGraphics) ViewsFixture.launcher.getGraphics()).getView().dispatchTouchEvent(event);
        // recycle hands the event back to Android's pool once it has been dispatched.
        event.recycle();
        // A frame after each event lets the game handle it before the next one arrives.
        ViewsFixture.frame();
    }
}
