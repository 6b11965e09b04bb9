/*
 * Starts the game against the backend, which is brought up once for the class. It then reads the
 * remote config and the app settings through the game's own readers to check that the served
 * values arrived.
 */
package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.riextensions.BackendUp;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the backend stand-in up, the program's start fetches the remote config and the app settings
 * from it: the remote config comes online (or, fetched again meanwhile, "refetched") with the served values, and they take effect.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigOnlineTest {
    @BeforeClass
    public static void up() throws Exception {
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    @Test
    public void theServedRemoteConfigComesOnlineAndTakesEffect() {
        BackendUp.startGame();
        String state = RemoteConfigManager.getState();
        // Either state passes, because a second fetch can finish before the state is read. The
        // state itself is the failure message.
        assertTrue(state, state.startsWith("online") || state.startsWith("refetched"));
        assertEquals("true", Game.getRemoteConfigString("showPlayerDieAd"));
        // Reads the game's field as well as the string, to show the served value was applied and
        // not only stored.
        assertTrue("a served value takes effect", Game.showPlayerDieAd);
        // Checks both the raw settings and the cloud sync switch they control.
        assertTrue("the served app settings are applied", AppInitializeConfig.getInstance().rootConfig.has("cloud_sync_config")
                && CloudSyncManager.isCloudSyncEnabled());
    }
}
