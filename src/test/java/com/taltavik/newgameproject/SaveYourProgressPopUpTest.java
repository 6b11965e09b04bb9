/*
 * Runs the game against BackendUp, brought up once for the class and down after it, so the
 * settings that show the save-progress buttons are served. One test opens the pop-up from the
 * level select and follows its sign-in to the failure state. The other opens it from the level
 * clear and then from the booster view. Screen buttons are tapped at the positions Game holds for
 * each of them, and pop-up boxes at the world position of their slot's bone.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ScreenLevelClear;
import com.taltavik.newgameproject.GUI.ViewBooster;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.BackendUp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the backend stand-in up, cloud sync (cloud_sync_config) and the save-progress range
 * (saveProgressBtnLvlRange) are served: the level select shows the save-progress button, whose tap
 * opens the pop-up; its Google sign-in fails (no sign-in service here) and the pop-up says so. The
 * level clear's and the booster view's save-progress buttons open it too.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveYourProgressPopUpTest {
    @BeforeClass
    public static void up() throws Exception {
        // Brought up once and shared by both tests; each test then starts its own game.
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    @Test
    public void theSaveButtonOpensThePopUpWhoseSignInFails() {
        BackendUp.startGame("lastLevelUnlocked_NEW", "2");
        // The view alone is not enough: the test also waits, up to 20 s, until its saveButton
        // exists.
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewLevelSelect
                && ((ViewLevelSelect) GameManager.currentView).saveButton != null, 20_000));
        ViewLevelSelect view = (ViewLevelSelect) GameManager.currentView;
        SaveYourProgressPopUp popUp = view.saveProgressPopUp;
        assertFalse(popUp.active);

        // Game holds where the level select's save button is placed, so the tap lands on it.
        ViewsFixture.tap(Game.cloudSyncLvlSelectPosition.getPosX(), Game.cloudSyncLvlSelectPosition.getPosY());
        assertTrue("the pop-up opens", ViewsFixture.until(() -> popUp.active
                && popUp.skeleton.animationIndex == popUp.currentIdleAnim, 5_000));
        assertEquals(SaveYourProgressPopUp.ScreenState.LogIn, popUp.screenState);

        Vector2 google = box(popUp, "google_box");
        ViewsFixture.tap(google.x, google.y);
        assertTrue("the sign-in fails", ViewsFixture.until(() -> popUp.screenState == SaveYourProgressPopUp.ScreenState.SignInFail, 20_000));
        // The failure is also shown to the player through the "google_fail" text key.
        assertEquals("google_fail", popUp.textKey);
    }

    @Test
    public void theLevelClearAndTheBoosterViewOpenThePopUpToo() {
        BackendUp.startGame();
        // Waits until gameplay has its player and booster screen but nothing shown over the level
        // yet.
        assertTrue("level 1 loads", ViewsFixture.until(() -> ViewGameplay.player != null && ViewGameplay.currentScreen == null
                && ViewGameplay.boosterScreen != null, 60_000));
        ViewsFixture.skipBooster();
        ViewGameplay.player.onLevelClear(false);
        ScreenLevelClear clear = ViewGameplay.levelClearScreen;
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == clear
                && clear.levelClearSkeleton.animationIndex == ScreenLevelClear.idleId, 20_000));
        ViewsFixture.tap(Game.cloudSyncBtnPosition.getPosX(), Game.cloudSyncBtnPosition.getPosY());
        assertTrue("the level clear's button opens it", ViewsFixture.until(() -> clear.saveProgressPopUp.active, 5_000));

        // Closed before NEXT is tapped, so the pop-up is out of the way.
        clear.saveProgressPopUp.deactivate();
        ViewsFixture.tap(800, 605); // NEXT
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        ViewBooster booster = (ViewBooster) GameManager.currentView;
        // The booster view has its own button position in Game, separate from the level clear's.
        ViewsFixture.tap(Game.cloudSyncBoosterPosition.getPosX(), Game.cloudSyncBoosterPosition.getPosY());
        assertTrue("the booster view's button opens it", ViewsFixture.until(() -> booster.signInPopup.active, 5_000));
    }

    /** The middle of a named box of the pop-up, in game screen coordinates. */
    private static Vector2 box(SaveYourProgressPopUp popUp, String name) {
        // A missing slot fails the test with the slot's name; otherwise the point returned is the
        // world position of the bone the slot hangs on.
        com.esotericsoftware.spine.Slot slot = popUp.skeleton.skeleton.findSlot(name);
        assertNotNull(name, slot);
        com.esotericsoftware.spine.Bone bone = slot.getBone();
        return new Vector2(bone.getWorldX(), bone.getWorldY());
    }
}
