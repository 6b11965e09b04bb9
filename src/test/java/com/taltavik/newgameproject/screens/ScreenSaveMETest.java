/*
 * Forces a death with one life left once level id 2 is selected, then taps save-me's FREE and NO
 * THANKS at fixed points of the 1280x720 screen. Game.adEventListener is checked to show that FREE
 * asked for a video. The wait for the idle animation after the dialog shows that the offer came
 * back before NO THANKS is tapped.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dying with no life left opens save-me. From the third level on its FREE button asks for a video;
 * the ad stand-in has none, so the player is told and offered the choice again, still dead. NO
 * THANKS then ends the run in game over.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaveMETest {

    @Test
    public void freeFindsNoVideoAndNoThanksEndsInGameOver() {
        ViewsFixture.start();
        assertTrue("level 1 loads", ViewsFixture.until(() -> ViewGameplay.player != null && ViewGameplay.currentScreen == null, 60_000));
        ViewsFixture.skipBooster();
        // the first two levels respawn for free; from the third on FREE asks for a video
        LevelInfo.selectLevelById(2);
        ScreenSaveME saveMe = (ScreenSaveME) ViewGameplay.saveMeScreen;

        // With one life, the death spends it and leaves 0, as asserted below.
        PlayerProfile.setLives(1);
        ViewGameplay.player.onPlayerDeath(true);
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == saveMe, 5_000));
        ViewsFixture.tap(640, 305); // FREE
        assertTrue("told there is no video", ViewsFixture.until(() -> GameManager.currentView.subViews.count() > 0, 5_000));
        // Game.adEventListener holding the save-me screen shows that FREE asked for a video and
        // that save-me is the one waiting for the answer.
        assertEquals("a video was asked for", saveMe, Game.adEventListener);
        DialogBoxView dialog = (DialogBoxView) GameManager.currentView.subViews.get(0);
        ViewsFixture.tap(dialog.buttons[0].anchor.getX(), dialog.buttons[0].anchor.getY()); // "Ok"
        // Dismissing the dialog sends save-me back to its idle animation, ready for the next tap.
        assertTrue("offered again", ViewsFixture.until(() -> saveMe.saveMeSkeleton.animationIndex == ScreenSaveME.idleAnim, 5_000));
        assertEquals(saveMe, ViewGameplay.currentScreen);
        // Lives stay at 0: the missing video granted nothing.
        assertEquals(0, PlayerProfile.getCurrentLives());

        ViewsFixture.tap(640, 520); // NO THANKS
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.gameOverScreen, 5_000));
    }
}
