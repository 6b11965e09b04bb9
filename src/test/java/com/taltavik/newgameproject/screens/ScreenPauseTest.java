/*
 * Walks the pause screen through the back key, the HUD button, the settings toggles and QUIT,
 * tapping fixed points of the 1280x720 screen where its buttons are drawn. Each tap first waits
 * for the relevant Spine skeleton to reach its idle animation. Changing the screen's art can move
 * these points and break the test. Each setting is checked twice: in PlayerProfile and in the
 * attachment its slot shows.
 */
package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pause screen in the first level, driven as a player drives it: the back key and the HUD's
 * pause button open it, RESUME returns to the level, the settings panel's toggles flip the saved
 * music, sound and vibration settings and show their state, and QUIT leaves the level once the
 * player says "Yes".
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPauseTest {

    @Test
    public void pauseOpensAndItsButtonsAnswer() {
        // ViewsFixture.start with no arguments lands in the first level, where the player exists
        // and no screen is open.
        ViewsFixture.start();
        assertTrue("level 1 loads", ViewsFixture.until(() -> ViewGameplay.player != null && ViewGameplay.currentScreen == null, 60_000));
        ViewsFixture.skipBooster();

        ScreenPause pause = (ScreenPause) ViewGameplay.pauseScreen;
        // The back key goes through the launcher activity, as it does on a device.
        ViewsFixture.launcher.onBackPressed();
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == pause, 5_000));
        assertTrue(ViewsFixture.until(() -> pause.pauseSkeleton.animationIndex == Constants.pauseAnimConstants.pauseIdle, 5_000));
        ViewsFixture.tap(640, 285); // RESUME
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == null, 5_000));

        // The HUD button is tapped at its own position rather than at fixed coordinates.
        ViewsFixture.tap(HUDManager.pauseButton.getX(), HUDManager.pauseButton.getY());
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == pause, 5_000));
        assertTrue(ViewsFixture.until(() -> pause.pauseSkeleton.animationIndex == Constants.pauseAnimConstants.pauseIdle, 5_000));
        ViewsFixture.tap(640, 580); // SETTINGS: the panel opens at the right
        // The settings panel has its own skeleton, and its idle animation is awaited before any
        // toggle is tapped.
        assertTrue(ViewsFixture.until(() -> pause.settingsSkeleton.animationIndex == Constants.pauseAnimConstants.settingsIdle, 5_000));
        ViewsFixture.tap(1100, 240); // MUSIC
        // One tap on each toggle must turn its setting off in PlayerProfile; each wait gives the
        // change time to land.
        assertTrue(ViewsFixture.until(() -> !PlayerProfile.isMusicOn(), 5_000));
        ViewsFixture.tap(1100, 320); // SOUND
        assertTrue(ViewsFixture.until(() -> !PlayerProfile.isSfxOn(), 5_000));
        ViewsFixture.tap(1100, 400); // VIBRATE
        assertTrue(ViewsFixture.until(() -> !PlayerProfile.isVibrationEnabled(), 5_000));
        // The *_off attachments show the toggled state on screen, separately from the saved values
        // checked above.
        assertEquals("MUSIC_off", pause.settingsSkeleton.skeleton.findSlot("MUSIC").getAttachment().getName());
        assertEquals("SOUND_off", pause.settingsSkeleton.skeleton.findSlot("SOUND").getAttachment().getName());
        assertEquals("VIBRATION_off", pause.settingsSkeleton.skeleton.findSlot("VIBRATION").getAttachment().getName());

        ViewsFixture.tap(640, 485); // QUIT asks first
        // The quit confirmation arrives as a DialogBoxView sub-view of the current view, and its
        // first button is "Yes".
        assertTrue(ViewsFixture.until(() -> GameManager.currentView.subViews.count() > 0, 5_000));
        DialogBoxView dialog = (DialogBoxView) GameManager.currentView.subViews.get(0);
        ViewsFixture.tap(dialog.buttons[0].anchor.getX(), dialog.buttons[0].anchor.getY()); // "Yes"
        // a player who has not unlocked level 2 goes to the booster screen
        assertTrue(ViewsFixture.until(() -> GameManager.currentScreenId == 531, 10_000));
    }
}
