/*
 * Loads the shipped shop and level data in the same order as the start and checks LevelInfo
 * against it. One test covers the level list, unlocking the next level on a clear, and keeping
 * that progress across a reload from Storage. The other applies a remote config that arrives after
 * the levels were loaded and checks it reaches them. Level ids are 0-based: level(0) is area 1
 * mission 1 and level(5) is area 2 mission 1.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level list from the shipped jsonFiles/levelInfo.json (area 1 missions 1 to 5, area 2 mission 1) with the
 * progress kept in Storage, as the start loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelInfoTest {

    @Before
    public void loadLevels() {
        // The start's order: shop items are queued and loaded, then inventory and gun slots are
        // reset and reloaded, and the progress is loaded last.
        GameCoreFixture.start();
        ItemBuilder.loadQueue();
        InformationCenter.initialize();
        PlayerInventory.resetInventory();
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.loadGunSlots();
        LevelInfo.loadProgress(LevelInfo.TYPE_PRIMARY);
    }

    private static Level level(int id) {
        return LevelInfo.getLevelById(id);
    }

    /** What the level-clear screen saves for the level just played. */
    private static void clear(int id) {
        LevelInfo.selectLevelById(id);
        LevelInfo.getCurrentLevel().setCompleted(true);
        // The level at lastIndex has no next one, so no unlock is attempted there. Clearing id 0
        // unlocks id 1.
        if (LevelInfo.getCurrentLevel().getLevelId() < LevelInfo.lastIndex) {
            LevelInfo.unlockNextLevel();
        }
    }

    @Test
    public void clearingALevelUnlocksTheNextOneAndTheProgressIsKept() {
        assertEquals(6, LevelInfo.levels.count());
        assertEquals("maps/episode1/area01/mission01/mission01.map", level(0).getMapPath());
        assertEquals("maps/episode1/area01/mission04/mission04.map", level(3).getMapPath());
        assertEquals("maps/episode1/area02/mission01/mission01.map", level(5).getMapPath());
        assertEquals(150, level(0).getTimeLimit());
        assertEquals(180, level(1).getTimeLimit());
        assertTrue(level(0).isUnlocked());
        assertFalse(level(1).isUnlocked());

        clear(0);
        assertTrue(level(0).isCompleted());
        assertTrue(level(1).isUnlocked());
        assertFalse(level(2).isUnlocked());
        // Reports the highest unlocked id, 1 after clearing id 0.
        assertEquals(1, LevelInfo.getLastLevelUnlocked());

        // the next start loads the same progress
        LevelInfo.loadProgress(LevelInfo.TYPE_PRIMARY);
        assertTrue(level(1).isUnlocked());
        assertFalse(level(2).isUnlocked());
        assertTrue(level(0).isCompleted());
        assertFalse(level(1).isCompleted());
    }

    @Test
    public void healthAndLivesFromRemoteConfigReachLevelsLoadedBeforeThem() {
        // 10 is the value from the shipped level list, before any remote config is applied.
        assertEquals(10, level(0).savedRating);

        // the remote config arrives after the start has loaded the levels
        RemoteConfigManager.configData = new DictionaryKeyValue();
        RemoteConfigManager.configData.put("hp_in_levels", "{\"1-2\": 25}");
        RemoteConfigManager.configData.put("lives_in_levels", "{\"3\": 4}");
        Game.remoteConfigValues = null;
        Game.instance = new Game();
        // Only the online state is signalled; the test relies on it to read configData and apply
        // it to the loaded levels.
        Game.instance.onRemoteConfigState(RemoteConfigManager.RemoteConfigState.online);

        // keys are 1-based level numbers or ranges
        assertEquals(25, level(0).savedRating);
        assertEquals(25, level(1).savedRating);
        assertEquals(10, level(2).savedRating);
        assertEquals(4, level(2).rank);
    }
}
