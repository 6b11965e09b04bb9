/*
 * Starts the game, waits for level 1 to load and passes its booster screen, then calls
 * onLevelClear(false) on the player and waits for the level-clear screen to reach its idle
 * animation before tapping REPLAY or NEXT at fixed points. Level ids count from 0, so the first
 * level is id 0 and the next id 1.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level-clear screen at the end of the first level: entered, it plays the mission-clear banner
 * on into its panel with REPLAY and NEXT; REPLAY plays the level again, NEXT takes the player on
 * to the booster screen of the next level.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLevelClearTest {

    private static boolean levelLoaded() {
        return ViewGameplay.player != null && ViewGameplay.currentScreen == null;
    }

    /** Ends the level as its end switch does, and waits for the panel's buttons. */
    private static void clearLevel() {
        ViewGameplay.player.onLevelClear(false);
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen, 10_000));
        assertTrue("mission clear plays on to the panel", ViewsFixture.until(() ->
                ViewGameplay.levelClearScreen.levelClearSkeleton.animationIndex == ScreenLevelClear.idleId, 10_000));
    }

    @Test
    public void theClearScreenPlaysOnToReplayAndNext() {
        ViewsFixture.start();
        assertTrue("level 1 loads", ViewsFixture.until(ScreenLevelClearTest::levelLoaded, 60_000));
        ViewsFixture.skipBooster();
        clearLevel();
        // Clearing the first level records 1 as the last unlocked level.
        assertEquals(1, LevelInfo.getLastLevelUnlocked());

        GameView firstRun = GameManager.currentView;
        ViewsFixture.tap(480, 605); // REPLAY
        // REPLAY builds a new view, so the wait requires one other than the first run's as well as
        // a loaded level.
        assertTrue(ViewsFixture.until(() -> GameManager.currentView != firstRun && levelLoaded(), 60_000));
        ViewsFixture.skipBooster();
        // The replayed level is the same one, id 0.
        assertEquals(0, LevelInfo.getCurrentLevel().getLevelId());

        clearLevel();
        ViewsFixture.tap(800, 605); // NEXT
        assertTrue(ViewsFixture.until(() -> GameManager.currentScreenId == 531, 10_000));
        // NEXT makes id 1 the current level while showing screen 531.
        assertEquals(1, LevelInfo.getCurrentLevel().getLevelId());
    }
}
