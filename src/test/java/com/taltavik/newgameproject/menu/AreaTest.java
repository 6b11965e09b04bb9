/*
 * Checks that an Area built for area 7 reads the mission selection saved under that area's Storage
 * key, and leaves it unchanged. GameCoreFixture starts the core first, so Storage is ready before
 * the selection is written and before the Area is parsed from three identical mission configs.
 */
package com.taltavik.newgameproject.menu;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.GameCoreFixture;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An area's saved mission selection, as a later start reads it back from Storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaTest {

    @Test
    public void aSavedSelectionKeepsItsPositionsWhenItIsLoaded() {
        GameCoreFixture.start();
        // Each selected mission is stored as name_waveIndex_posX_posY, one after another:
        // "TimeChallenge_1_120.5_40.0" gives wave index 1 at 120.5, 40.
        Storage.putString("7_SELECTED_MISSIONS", "TimeChallenge_1_120.5_40.0_WaveChallenge_0_-999.0_-999.0");
        String mission = "{\"Waves\":\"5,10\",\"Timer\":\"60,90\",\"hpMultiplier\":\"1\",\"xpMultiplier\":\"1\","
                + "\"cashMultiplier\":\"1\",\"cash\":\"10\",\"gold\":\"1\",\"staminaCost\":\"1\"}";
        Area area = new Area(7, new JsonReader().parse("{\"TimeChallenge\":" + mission + ",\"WaveChallenge\":" + mission
                + ",\"BossChallenge\":" + mission + "}"));

        Area.MissionInfo time = (Area.MissionInfo) area.selectedMissions.get(0);
        assertEquals(1, time.waveIndex);
        assertEquals(120.5f, time.posX, 0);
        assertEquals(40f, time.posY, 0);
        // Loading only reads the key: the string comes back exactly as it was stored.
        assertEquals("TimeChallenge_1_120.5_40.0_WaveChallenge_0_-999.0_-999.0", Storage.getString("7_SELECTED_MISSIONS", ""));
    }
}
