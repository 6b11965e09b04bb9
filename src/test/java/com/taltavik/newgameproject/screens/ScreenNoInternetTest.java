/*
 * Drives the no-internet screen of level 1-3 by switching Robolectric's active network off and on
 * and tapping bones of the screen's Spine skeleton. The backend comes up once for the class and
 * goes down after it. Before each tap the test waits for the screen to reach its idle animation,
 * so the buttons are only tapped once the screen has settled.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.BackendUp;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * With the backend stand-in up, offline_level_wallet is on from level 1-3: losing the connection
 * there, with no offline levels in the wallet, opens the no-internet screen. TRY AGAIN keeps it
 * while still offline; NO ADS is a purchase, which the store leaves unpaid; TRY AGAIN, online
 * again, closes it and play goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenNoInternetTest {
    @BeforeClass
    public static void up() throws Exception {
        // Brought up once per class, before the test starts the game against it.
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    /**
     * Sets the connectivity the game sees: online installs a connected Wi-Fi NetworkInfo, and
     * offline sets the active network to null, which is how Android reports no connection.
     */
    private static void connected(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) ViewsFixture.launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Taps the world position of a Spine bone, so each button is hit wherever the skeleton has
     * placed it.
     */
    private static void tap(com.esotericsoftware.spine.Bone button) {
        ViewsFixture.tap(button.getWorldX(), button.getWorldY());
    }

    @Test
    public void offlineFromTheNamedLevelTheScreenAsksForTheConnection() {
        BackendUp.startGame("lastLevelUnlocked_NEW", "2");
        LevelInfo.selectLevelById(LevelInfo.getLevelIndex(1, 3));
        Game.showViewAtCenter(500);
        assertTrue("the level loads", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && ViewGameplay.boosterScreen != null && !(ViewGameplay.currentScreen instanceof ScreenLoading), 60_000));
        ViewsFixture.skipBooster();
        ScreenNoInternet screen = ViewGameplay.noInternetScreen;

        // Going offline is all it takes to open the screen; nothing is tapped to trigger it.
        connected(false);
        assertTrue("the screen opens", ViewsFixture.until(() -> ViewGameplay.currentScreen == screen, 5_000));
        assertEquals(423, screen.id);
        assertTrue(ViewsFixture.until(() -> screen.skeleton.animationIndex == ScreenNoInternet.idleAnim, 5_000));
        tap(screen.tryAgainBone);
        // The test waits for idle again so that the TRY AGAIN reaction has finished before the
        // current screen is checked.
        assertTrue(ViewsFixture.until(() -> screen.skeleton.animationIndex == ScreenNoInternet.idleAnim, 5_000));
        assertEquals("still offline: it stays", screen, ViewGameplay.currentScreen);

        // The connection comes back before NO ADS is tapped, so the purchase can reach the store.
        connected(true);
        tap(screen.noAdBone);
        // AndroidDialogbox.showing signals the store's reply dialog, which the neutral button
        // below then dismisses.
        assertTrue("the store answers", ViewsFixture.until(() -> AndroidDialogbox.showing, 10_000));
        assertFalse("unpaid: ads stay", InformationCenter.isItemEnabled("removeAds"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // The return to idle after the dialog is awaited before TRY AGAIN is tapped; this wait is
        // not asserted.
        ViewsFixture.until(() -> screen.skeleton.animationIndex == ScreenNoInternet.idleAnim, 5_000);
        tap(screen.tryAgainBone);
        assertTrue("online again: it closes", ViewsFixture.until(() -> ViewGameplay.currentScreen == null, 5_000));
    }
}
