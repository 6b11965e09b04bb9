/*
 * Opens the booster view by screen id 531 twice for a player with progress 2 and checks which gun
 * it equips. The first time, the shotgun is chosen and its buy count is 1, so it is kept both in
 * the view and in Storage. After going back and choosing the fire gun, which has no buy count, the
 * view equips the pistol instead.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewBooster;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The booster view keeps the gun a returning player chose when that gun is owned (bought: its
 * "BuyCheck_" count), and falls back to the pistol when it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAbilitiesAndGunsTest {

    @Test
    public void boosterViewKeepsAnOwnedChosenGun() {
        ViewsFixture.start("lastLevelUnlocked_NEW", "2", "BuyCheck_PowerUpShotGun", "1", "GunSelected", "shotGun");
        Game.showViewAtCenter(531);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        assertEquals("shotGun", ViewBooster.equippedButton.boosterKey);
        // The stored choice is left as it was when the chosen gun is owned.
        assertEquals("shotGun", Storage.getString("GunSelected", ""));

        ViewsFixture.launcher.onBackPressed();
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewLevelSelect, 10_000));
        // Changed while the level select shows, so the rebuilt booster view reads the unbought
        // fire gun.
        Storage.putString("GunSelected", "fireGun");
        Game.showViewAtCenter(531);
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewBooster, 10_000));
        assertEquals("pistol", ViewBooster.equippedButton.boosterKey);
    }
}
