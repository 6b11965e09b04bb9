/*
 * Builds a real Activity under Robolectric to get the SharedPreferences file named "game", wraps
 * it in RI_AndroidPreferences, then drives put, flush, remove and clear against it. The test
 * treats the commit that follows flush as running on the instance's commitExecutor, so every check
 * of the file first calls awaitCommits. A second wrapper over the same file shows that the values
 * live in SharedPreferences and not only in the first wrapper.
 */
package com.badlogic.gdx.backends.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The game's libGDX preferences (what RI_AndroidApplication.getPreferences hands out): edits are
 * collected and committed to SharedPreferences by flush, so a value put and flushed is read back,
 * also by a new Preferences on the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class RI_AndroidPreferencesTest {

    /**
     * Submits an empty task and blocks on it for up to 5 seconds. This relies on commitExecutor
     * running tasks in submission order, so it returns only after every commit queued before it
     * has finished. A timeout fails the test with a TimeoutException.
     */
    private static void awaitCommits(RI_AndroidPreferences prefs) throws Exception {
        prefs.commitExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void flushedValuesRoundTripThroughSharedPreferences() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences shared = activity.getSharedPreferences("game", 0);
        RI_AndroidPreferences prefs = new RI_AndroidPreferences(shared);

        prefs.putBoolean("sound", true).putInteger("level", 7).putLong("coins", 12345678901L)
                .putFloat("volume", 0.25f).putString("name", "major");
        Map<String, Object> more = new HashMap<>();
        more.put("lives", 3);
        more.put("tutorial", "done");
        // put(Map) adds its entries on top of the chained puts; 3 is an Integer and "done" a
        // String, so they read back with getInteger and getString.
        prefs.put(more);
        // nothing reaches the file before flush
        assertFalse(prefs.contains("level"));
        prefs.flush();
        awaitCommits(prefs);

        Preferences reread = new RI_AndroidPreferences(activity.getSharedPreferences("game", 0));
        assertTrue(reread.getBoolean("sound"));
        assertEquals(7, reread.getInteger("level"));
        assertEquals(12345678901L, reread.getLong("coins"));
        assertEquals(0.25f, reread.getFloat("volume"), 0f);
        assertEquals("major", reread.getString("name"));
        assertEquals(3, reread.getInteger("lives", 0));
        assertEquals("done", reread.getString("tutorial", ""));
        assertEquals("fallback", reread.getString("missing", "fallback"));
        // Seven keys: the five chained puts plus the two from the map. The default asked for with
        // "missing" is not stored.
        assertEquals(7, reread.get().size());

        prefs.remove("name");
        prefs.flush();
        awaitCommits(prefs);
        // Checked on the original SharedPreferences, not on the wrapper, so the removal must have
        // been written to the file.
        assertFalse(shared.contains("name"));
        assertTrue(shared.contains("level"));

        prefs.clear();
        prefs.flush();
        awaitCommits(prefs);
        // After clear and flush no key at all is left in the file.
        assertTrue(shared.getAll().isEmpty());
    }
}
