/*
 * Starts the game with saved data naming level 2 as the last unlocked one, opens that level's
 * gameplay view and waits for its loading screen. It then makes the client interface's view-change
 * call and checks three things: the downloader view replaces the gameplay view with screen id 535,
 * its static progress is read at the switch, and after a second of frames that progress has risen
 * to the downloader's maxProgress.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.screens.ScreenLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level whose asset bundle has to be downloaded while it loads: the bundle manager's call swaps
 * the loading screen for the downloader, whose bar goes on from the loading's progress and fills.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewDownloaderTest {

    @Test
    public void aBundleDownloadDuringTheLoadShowsTheDownloaderWhoseBarFills() {
        // The pair is passed to ViewsFixture.start as saved data, so that level 2 can be selected.
        ViewsFixture.start("lastLevelUnlocked_NEW", "2");
        LevelInfo.selectLevelById(2);
        Game.showViewAtCenter(500);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.currentScreen instanceof ScreenLoading, 10_000));

        ExtensionGDX.clientInterface.prepareGameViewChange();
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewDownloader, 5_000));
        ViewDownloader downloader = (ViewDownloader) GameManager.currentView;
        assertEquals(535, downloader.screenId);
        // progress is static, so the value read right after the switch is the one the downloader
        // started from.
        float carried = ViewDownloader.progress;
        // The condition is never true, so this simply lets frames run for the full second.
        ViewsFixture.until(() -> false, 1_000);
        assertTrue("the bar fills", ViewDownloader.progress > carried);
        assertEquals(downloader.maxProgress, ViewDownloader.progress, 0);
    }
}
