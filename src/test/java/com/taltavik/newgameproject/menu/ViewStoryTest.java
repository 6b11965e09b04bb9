/*
 * Drives the whole app under Robolectric from a level start to the story view and back to
 * gameplay, checking each hand-off. Every step waits on a polled condition with a time limit
 * instead of a fixed delay, because loading, fading and the story's animation move on the game's
 * own clock.
 */
package com.taltavik.newgameproject.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.screens.ScreenFadeOut;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The giant robo's end in a level between the first and the last: the level fades out into the
 * story's middle part, which plays, shows its skip button and skips on to the gameplay.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewStoryTest {

    @Test
    public void theGiantRobosEndPlaysTheStoryWhichSkipsOnToTheGameplay() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        // The level is chosen before view 500 is shown, so the gameplay view loads level 1 and not
        // the default.
        LevelInfo.selectLevelById(1);
        Game.showViewAtCenter(500);
        // All three parts are needed. The gameplay view must be current, its fade-out screen must
        // exist for the release below to act on, and the loading screen must be gone. The 60 s
        // limit allows for a full level load.
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.fadeOutScreen != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 60_000));
        ViewsFixture.skipBooster();

        ScreenFadeOut.releaseGameplay();
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewStory
                && ((ViewStory) GameManager.currentView).ready, 20_000));
        ViewStory story = (ViewStory) GameManager.currentView;
        // Checked before the wait, so the test proves the button appears while the story plays and
        // is not there from the start.
        assertFalse(story.skipButton.visible);
        assertTrue("the story plays to its skip button", ViewsFixture.until(() -> story.skipButton.visible, 5_000));

        ViewsFixture.tap(story.skipButton.posX, story.skipButton.posY);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay, 20_000));
    }
}
