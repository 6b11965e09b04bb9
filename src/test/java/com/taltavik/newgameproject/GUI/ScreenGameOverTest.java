/*
 * Starts the game, waits for level 1 to load and passes its booster screen, then forces a death to
 * walk save-me and game over by taps at fixed screen points. A level counts as loaded when a
 * player exists and no overlay screen is shown.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Game over, reached as a player reaches it (dead with no life, NO THANKS on save-me): RESTART
 * plays the level again, QUIT leaves it for the booster screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenGameOverTest {

    private static boolean levelLoaded() {
        return ViewGameplay.player != null && ViewGameplay.currentScreen == null;
    }

    private static void dieToGameOver() {
        // A single life, so the death that follows leaves none.
        PlayerProfile.setLives(1);
        ViewGameplay.player.onPlayerDeath(true);
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.saveMeScreen, 5_000));
        ViewsFixture.tap(640, 520); // NO THANKS
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.gameOverScreen, 5_000));
        ScreenGameOver gameOver = (ScreenGameOver) ViewGameplay.gameOverScreen;
        // Buttons are tapped only once the screen reaches its idle animation.
        assertTrue(ViewsFixture.until(() -> gameOver.skeleton.animationIndex == ScreenGameOver.animIdle, 5_000));
    }

    @Test
    public void restartPlaysTheLevelAgainAndQuitLeavesIt() {
        ViewsFixture.start();
        assertTrue("level 1 loads", ViewsFixture.until(ScreenGameOverTest::levelLoaded, 60_000));
        ViewsFixture.skipBooster();

        dieToGameOver();
        GameView firstRun = GameManager.currentView;
        int attempt = ViewGameplay.levelAttempt;
        ViewsFixture.tap(640, 340); // RESTART
        // A restart builds a new view, so the wait also requires the current view to differ from
        // the first run's.
        assertTrue(ViewsFixture.until(() -> GameManager.currentView != firstRun && levelLoaded(), 60_000));
        ViewsFixture.skipBooster();
        // levelAttempt rises by one per restart.
        assertEquals(attempt + 1, ViewGameplay.levelAttempt);

        dieToGameOver();
        ViewsFixture.tap(640, 455); // QUIT
        // QUIT ends on screen id 531, the id BoosterViewBoosterButtonsTest opens to reach its
        // ViewBooster.
        assertTrue(ViewsFixture.until(() -> GameManager.currentScreenId == 531, 10_000));
    }
}
