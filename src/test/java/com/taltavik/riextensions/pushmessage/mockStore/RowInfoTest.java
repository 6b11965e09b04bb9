package com.taltavik.riextensions.pushmessage.mockStore;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.riextensions.ExtensionTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A mock-store row, as MockStoreManager builds it from the store's JSON and keeps it only when it
 * holds games.
 */
@RunWith(RobolectricTestRunner.class)
public class RowInfoTest {

    @Test
    public void aRowWithNoGamesIsBuiltEmpty() {
        ExtensionTestHost.startEngine(true);
        RowInfo row = new RowInfo(new JsonReader().parse("{title: \"Top\", games: []}"), 100, 0);
        assertEquals(0, row.games.size());
    }
}
