/*
 * Covers Storage's two write paths on the Android preferences. While Game.isEnabled is true,
 * writes go into an in-memory cache and set cacheDirty; flushCache then hands them to the
 * preferences. The preferences commit on a worker thread. Otherwise writes go to the device
 * straight away. Storage.init reloads from the device, which stands for the next start.
 * Game.isEnabled is static, so each test puts it back.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.backends.android.RI_AndroidPreferences;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Saved data through Storage as the game uses it: while the game runs, writes wait in the cache
 * until the frame's flush, and what was flushed is on the device's preferences for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private AndroidLauncher launcher;
    /**
     * Game.isEnabled is a static flag, so its value before the test is kept for restore.
     */
    private boolean wasEnabled;

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Storage.init();
        wasEnabled = Game.isEnabled;
    }

    @After
    public void restore() {
        Game.isEnabled = wasEnabled;
    }

    /** The preferences commit on their own worker thread after a flush; waits for what is queued. */
    private static void awaitCommits() throws Exception {
        ((RI_AndroidPreferences) Storage.appPreferences).commitExecutor.submit(() -> { }).get();
    }

    private SharedPreferences devicePreferences() {
        // The file name is "com.taltavik." plus the app name, with spaces turned into underscores.
        String name = "com.taltavik." + GameGDX.instance.platform.getAppName().replace(" ", "_");
        return launcher.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aSavedValueIsCachedThenFlushedAndReadBackAfterARestart() throws Exception {
        // When enabled, writes are only cached.
        Game.isEnabled = true;
        Storage.putString("bestScore", "120");
        assertTrue(Storage.cacheDirty);
        // Reads see the cached value before it is flushed.
        assertEquals("120", Storage.getString("bestScore", "0"));
        assertNull("not on the device before the flush", devicePreferences().getString("bestScore", null));

        Storage.flushCache();
        awaitCommits();
        assertFalse(Storage.cacheDirty);
        // A successful flush empties the cache and clears the dirty flag.
        assertTrue(Storage.cache.isEmpty());
        assertEquals("120", devicePreferences().getString("bestScore", null));

        // the next start reads it back
        Storage.init();
        assertEquals("120", Storage.getString("bestScore", "0"));
        assertEquals("default", Storage.getString("neverSaved", "default"));
        assertEquals("120", Storage.getAllPreferences().get("bestScore"));
    }

    @Test
    public void writesOutsideTheRunningGameAndRemovalsGoStraightToTheDevice() throws Exception {
        Game.isEnabled = false;
        Storage.putString("tutorialSeen", "3");
        // With the game disabled, nothing is cached.
        assertFalse(Storage.cacheDirty);
        awaitCommits();
        assertEquals("3", devicePreferences().getString("tutorialSeen", null));

        // a value saved and removed in the same frame is gone at once, not only after the flush
        Game.isEnabled = true;
        Storage.putString("pending_coins", "{}");
        // Removing an entry drops it from the cache as well, so a later read finds nothing.
        Storage.remove("pending_coins");
        assertNull(Storage.getString("pending_coins", null));
        Storage.remove("tutorialSeen");
        awaitCommits();
        // Re-initialising shows that both removals reached the device.
        Storage.init();
        assertNull(Storage.getString("tutorialSeen", null));
        assertNull(devicePreferences().getString("pending_coins", null));
    }
}
