/*
 * Checks PlayerProfile and PlayerWallet against Storage on the fixture's fresh preferences. Values
 * go through Storage's write cache, so each check flushes the cache before reading back. The
 * airstrike item is loaded in setUp because loadAirstrikeStats reads its tracks, and that is also
 * the call that starts a level's lives count.
 */
package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.GameMode;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lives and currency of the profile, kept in Storage: what is saved comes back after the write
 * cache is flushed, and a level's bonus lives are given once per level start and not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest {

    @Before
    public void setUp() {
        GameplayFixture.start();
        // A null mode is the default, in which lives are saved.
        LevelInfo.currentMode = null;
        PlayerProfile.profileLoaded = true;
        // airstrike: damage 30, interval 5 s, bonus 20 % (the level tracks the profile reads)
        GameplayFixture.shopItem("Gadgets", "airstrike", "", "30", "5", "20");
    }

    @After
    public void tearDown() {
        GameplayFixture.stop();
    }

    @Test
    public void walletBalancesComeBackFromStorage() {
        PlayerWallet.clearBalances();
        // Currency 0 ends at 50 and currency 1 at 120 - 20 = 100; the reload shows 0 is premium
        // and 1 is real.
        PlayerWallet.addCurrency(50, 0, null);
        PlayerWallet.addCurrency(120, 1, null);
        PlayerWallet.spendCurrency(20, 1, null);
        // The balance of 100 is exactly affordable, and one more is not.
        assertTrue(PlayerWallet.canAfford(100, 1));
        assertFalse(PlayerWallet.canAfford(101, 1));

        // The flush writes the cache out, and clearing the balances before reloading proves the
        // values come from Storage and not from memory.
        Storage.flushCache();
        PlayerWallet.clearBalances();
        PlayerWallet.loadBalances();
        assertEquals(50f, PlayerWallet.premiumCurrency, 0);
        assertEquals(100f, PlayerWallet.realCurrency, 0);
    }

    @Test
    public void livesAreSavedOnlyInTheModesThatKeepThem() {
        PlayerProfile.loadAirstrikeStats();
        PlayerProfile.addLives(2);
        PlayerProfile.removeLife();
        Storage.flushCache();
        // Starting lives + 2 - 1 is saved as starting + 1.
        assertEquals("" + (PlayerProfile.startingLives + 1), Storage.getString("currentLives", null));

        // Mercenary counts its lives from the mode and doesn't save them
        LevelInfo.currentMode = new GameMode(1004);
        // The count still drops by one, to startingLives, but the stored value stays at starting +
        // 1.
        PlayerProfile.removeLife();
        assertEquals(PlayerProfile.startingLives, PlayerProfile.getCurrentLives());
        assertEquals("" + (PlayerProfile.startingLives + 1), Storage.getString("currentLives", null));
    }

    @Test
    public void levelBonusLivesComeOncePerLevelStartAndAreNotSaved() {
        PlayerProfile.setLives(3);
        PlayerProfile.saveLives();
        int start = PlayerProfile.startingLives;
        // Two passes model two level starts; each one must reset the count and grant the bonus
        // again.
        for (int levelStart = 0; levelStart < 2; levelStart++) {
            PlayerProfile.loadAirstrikeStats();
            assertEquals(start, PlayerProfile.getCurrentLives());
            PlayerProfile.applyLevelBonus(2);
            // the player is built again on leaving a vehicle: no second bonus
            PlayerProfile.applyLevelBonus(2);
            assertEquals(start + 2, PlayerProfile.getCurrentLives());
        }
        // The saved 3 is untouched, so bonus lives are never written.
        assertEquals("3", Storage.getString("currentLives", null));
        // the airstrike stats read the item's damage, interval and bonus tracks
        assertEquals(30f, PlayerProfile.airstrikeDamage, 0);
        assertEquals(5f, PlayerProfile.airstrikeInterval, 0);
        // A 20 % bonus on damage 30 is 6.
        assertEquals(6f, PlayerProfile.airstrikeDamageBonus, 0);
    }
}
