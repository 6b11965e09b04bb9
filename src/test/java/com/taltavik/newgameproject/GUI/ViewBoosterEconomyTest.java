/*
 * Clears the first level with a known coin count, then spends those coins in the booster view that
 * opens next and checks the gun reaches the following level. The path runs from gameplay's booster
 * screen, through the level clear where the coin total is saved, and on to NEXT and the booster
 * view. There the air strike and fire gun are bought by tapping their boxes, and the play box
 * starts the next level. The finally block resets both buy counts, because ownership is kept in
 * state the other tests in the run share.
 */
package com.taltavik.newgameproject.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coins picked up in the first level are saved with its clear; in the booster view that follows
 * they buy the air strike that the cleared level unlocks (jsonFiles/levelInfo.json "unlocks") and a
 * gun, which is the player's gun in the next level.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBoosterEconomyTest {

    @Test
    public void coinsOfAClearedLevelBuyWhatItUnlocksAndTheNextLevelsGun() {
        ViewsFixture.start();
        // Waits up to 60 s for gameplay to show its booster screen; skipBooster is only called
        // once that screen is current.
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen == ViewGameplay.boosterScreen, 60_000));
        ViewsFixture.skipBooster();
        // Checked before the clear, so the unlocked state seen after NEXT can only come from
        // clearing this level.
        assertTrue(PlayerAbilitiesAndGuns.isLocked("PowerUpAirstrike"));
        // 390 coins picked up, as each small coin counts itself; a new player has 10
        for (int i = 0; i < 390; i++) ScoreManager.incrementCoins();
        ViewGameplay.player.onLevelClear(false);
        assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen
                && ViewGameplay.levelClearScreen.levelClearSkeleton.animationIndex == ScreenLevelClear.idleId, 20_000));
        // 10 starting coins plus 390 increments gives 400. The "10" is only the fallback for a
        // missing key, so reading "400" shows the clear wrote the new total to Storage.
        assertEquals("400", Storage.getString("coinsCollected", "10"));

        // A fixed screen position where the level clear's NEXT button is tapped.
        ViewsFixture.tap(800, 605); // NEXT
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        ViewBooster view = (ViewBooster) GameManager.currentView;
        assertFalse(PlayerAbilitiesAndGuns.isLocked("PowerUpAirstrike"));
        assertFalse(PlayerAbilitiesAndGuns.isLocked("PowerUpMachineGun"));
        // The shield stays locked, so the clear unlocks only some of the boosters, not all of
        // them.
        assertTrue(PlayerAbilitiesAndGuns.isLocked("PowerUpShield"));

        // The first ability button is used as the air strike; the isOwned check after buying
        // confirms it was the air strike that was paid for.
        BoosterViewBoosterButtons airStrike = view.abilityButtons[0];
        BoosterViewBoosterButtons fireGun = BoosterViewBoosterButtonsTest.gun(view, "fireGun");
        // the buttons follow their bones in the booster screen from its first refresh on
        assertTrue(ViewsFixture.until(() -> BoosterViewBoosterButtonsTest.box(airStrike, "box").x > 0
                && BoosterViewBoosterButtonsTest.box(fireGun, "box").contains(fireGun.anchorBone.getWorldX(), fireGun.anchorBone.getWorldY()), 5_000));
        try {
            buy(airStrike);
            buy(fireGun);
            assertTrue(PlayerAbilitiesAndGuns.isOwned("PowerUpAirstrike"));
            // The prices are taken off in buying order: 400 - 35 - 350 = 15 coins must remain. A
            // failed buy or a double charge would leave a different total.
            assertEquals(400 - 35 - 350, ScoreManager.getCoins());

            SkeletonBounds bounds = view.collision.bounds;
            // Looks up the play button by name among the skeleton's bounding boxes and taps the
            // centre of its polygon's bounding rectangle. The polygon list is read at the same
            // index as the box list.
            for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
                if (bounds.getBoundingBoxes().get(i).getName().equals("playButtonBox")) {
                    Rectangle play = new Polygon(bounds.getPolygons().get(i).toArray()).getBoundingRectangle();
                    ViewsFixture.tap(play.x + play.width / 2, play.y + play.height / 2);
                }
            }
            assertTrue(ViewsFixture.until(() -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen == ViewGameplay.boosterScreen, 60_000));
            ViewsFixture.skipBooster();
            // Ids are 0-based, so id 1 is the level after the one just cleared.
            assertEquals(1, LevelInfo.getCurrentLevel().getLevelId());
            // Compared by identity: the gun in use must be the FireGun singleton itself.
            assertSame(FireGun.getInstance(), PlayerInventory.currentGun);
        } finally {
            // what was bought stays owned for the rest of the run, which other tests do not expect
            PlayerAbilitiesAndGuns.resetBuyCount("PowerUpAirstrike");
            PlayerAbilitiesAndGuns.resetBuyCount("PowerUpFireGun");
        }
    }

    /**
     * Tapping the button's box brings up its offer. The cost box only exists once the offer is
     * shown, so the helper waits for it (5 s, failing with "no offer") before tapping it to pay.
     */
    private static void buy(BoosterViewBoosterButtons button) {
        BoosterViewBoosterButtonsTest.tap(button, "box");
        assertTrue("no offer", ViewsFixture.until(() -> BoosterViewBoosterButtonsTest.box(button, "costBoundingbox") != null, 5_000));
        BoosterViewBoosterButtonsTest.tap(button, "costBoundingbox");
    }
}
