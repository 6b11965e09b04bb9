/*
 * Each test starts the engine with false and then calls AssetsBundleManager's static methods
 * directly, reading its public maps and the comma lists saved in the non_cloud_prefs store.
 * Bundles go by two names: the slash path, with or without ".zip", for preloadBundle and
 * foregroundBundles, and the underscored key for markers, buffers and the preloaded map.
 * Access-buffer writes go through bufferExecutor, so that test waits on it before reading the
 * saved list; the delete buffer is read straight after addToDelete.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.riextensions.ExtensionTestHost;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The asset bundle manager's preload and queue rules, with the game's client interface: an
 * extracted bundle counts as preloaded (no second download) and stays so after a relaunch; a
 * request for a bundle that is already being fetched starts no other download; bundles from the
 * cache, mock-store and protected bundles are pinned against deletion; only remote bundles are
 * queued for history or deletion; the access buffer keeps the most recently used bundle last.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsBundleManagerTest {
    /** The game's first remote bundle, in the slash form of its file path and in its key form. */
    private static final String BUNDLE = "maps/episode1/area02/mission01";
    /**
     * The same bundle as BUNDLE, with the slashes turned into underscores.
     */
    private static final String KEY = "maps_episode1_area02_mission01";

    @Before
    public void setUp() {
        ExtensionTestHost.startEngine(false);
    }

    /** The bundle names of a saved comma list (the buffers may hold an empty entry, which they skip). */
    private static List<String> names(String list) {
        // split already drops trailing empty strings but keeps leading and inner ones, which
        // removeIf takes out.
        List<String> names = new ArrayList<>(Arrays.asList(list.split(",")));
        names.removeIf(String::isEmpty);
        return names;
    }

    private static String pref(String key) {
        // Reads one key of the non_cloud_prefs store, or null when the key is absent.
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", key, null);
    }

    @Test
    public void anExtractedBundleIsPreloadedAndStaysSoAfterARelaunch() throws Exception {
        assertFalse(AssetsBundleManager.isPreloaded(KEY));
        // The bundle is marked preloading before extraction is reported, in the same order a
        // download goes through.
        AssetsBundleManager.markPreloading(KEY, "");
        AssetsBundleManager.onBundleExtracted(KEY, "checksum-1");

        assertTrue(AssetsBundleManager.isPreloaded(KEY));
        assertFalse(AssetsBundleManager.isPreloading(KEY));
        // With the ".zip" suffix the path still maps to the preloaded key, and the call returns
        // true without starting a download.
        assertTrue("already there: no download", AssetsBundleManager.preloadBundle(BUNDLE + ".zip", true, false, null));
        // The saved entry reads key, checksum and 0, separated by commas, in the double-buffer
        // list.
        assertTrue(pref(AssetsBundleManager.doubleBufferKey).contains(KEY + ",checksum-1,0"));

        // The extracted folder is created before reset and initialize(false), so reloading from
        // the saved state is checked with the folder present.
        Gdx.files.local("assets_bundles_extracted").mkdirs();
        AssetsBundleManager.reset();
        AssetsBundleManager.initialize(false);
        assertTrue(AssetsBundleManager.isPreloaded(KEY));
        assertEquals("checksum-1", AssetsBundleManager.preloadedBundles.get(KEY));
    }

    @Test
    public void aBundleBeingFetchedStartsNoSecondDownload() {
        AssetsBundleManager.markPreloading(KEY, "");
        // While KEY is preloading, preloadBundle returns false either way. Passing true leaves the
        // request in the background and false puts it into foregroundBundles; neither adds a
        // downloader.
        assertFalse(AssetsBundleManager.preloadBundle(BUNDLE, true, false, null));
        assertFalse("a silent request stays in the background", AssetsBundleManager.foregroundBundles.containsKey(BUNDLE));
        assertFalse(AssetsBundleManager.preloadBundle(BUNDLE, false, false, null));
        assertTrue("a player's request brings it to the foreground", AssetsBundleManager.foregroundBundles.containsKey(BUNDLE));
        assertTrue(AssetsBundleManager.downloaders.isEmpty());
        assertFalse(AssetsBundleManager.isPreloaded(KEY));
    }

    @Test
    public void aBundleWhoseDependencyIsNotReadyCanBeRequestedAgain() {
        AssetsBundleManager.markPreloading("hud_pack", "");
        AssetsBundleManager.markPreloading(KEY, "");
        // KEY's dependency hud_pack is still preloading, so no download starts and the preloading
        // mark on KEY is dropped.
        AssetsBundleManager.downloadWithRetries(BUNDLE, KEY, true, new JsonReader().parse(
                "{url: \"https://bundles.example/b.zip\", checksum: c, filesize: 10, dependencies: [hud_pack]}"));
        assertFalse(AssetsBundleManager.isPreloading(KEY));
    }

    @Test
    public void pinningAndQueueRules() {
        // Marked twice, first with true and then with false: the second call does not take the
        // marker -999 away.
        AssetsBundleManager.markDownloaded("levels_default", "sum", true);
        AssetsBundleManager.markDownloaded("levels_default", "sum", false);
        assertEquals("a bundle from the cache stays pinned", "-999", AssetsBundleManager.preloadMarkers.get("levels_default"));
        // The name shop_mockStore_1 gets -999 even when marked with false.
        AssetsBundleManager.markDownloaded("shop_mockStore_1", "sum", false);
        assertEquals("-999", AssetsBundleManager.preloadMarkers.get("shop_mockStore_1"));
        AssetsBundleManager.protectedBundles.put("hud_pack", "hud_pack");
        // A bundle in protectedBundles keeps -999 whatever marker is set, while an empty marker on
        // an unprotected bundle is stored as "0".
        AssetsBundleManager.setMarker("hud_pack", "2");
        assertEquals("-999", AssetsBundleManager.preloadMarkers.get("hud_pack"));
        AssetsBundleManager.setMarker("plain", "");
        assertEquals("0", AssetsBundleManager.preloadMarkers.get("plain"));

        // levels_default is pinned and not queued, and the second add of KEY adds nothing, so the
        // list holds KEY once. The pending queue below follows the same rules.
        AssetsBundleManager.addToDelete("levels_default");
        AssetsBundleManager.addToDelete(KEY);
        AssetsBundleManager.addToDelete(KEY);
        assertEquals(List.of(KEY), names(pref("delete_buffer")));
        AssetsBundleManager.addToPendingQueue("levels_default");
        AssetsBundleManager.addToPendingQueue(KEY);
        AssetsBundleManager.addToPendingQueue(KEY);
        // pendingBundles prints as a bracketed list; removing the brackets and spaces turns it
        // into the comma form that names reads.
        assertEquals(List.of(KEY), names(AssetsBundleManager.pendingBundles.toString().replaceAll("[\\[\\] ]", "")));
        assertFalse(AssetsBundleManager.isNotPending(KEY));
    }

    @Test
    public void theAccessBufferKeepsTheLatestBundleLast() throws Exception {
        AssetsBundleManager.setAccessBuffer("a");
        AssetsBundleManager.setAccessBuffer("b");
        AssetsBundleManager.setAccessBuffer("c");
        // Using "a" again moves it from the front to the end rather than adding a copy, so a, b,
        // c, a leaves b, c, a.
        AssetsBundleManager.setAccessBuffer("a");
        AssetsBundleManager.bufferExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("b", "c", "a"), names(pref("access_buffer")));

        // Reloading from the saved list gives the same order in memory.
        AssetsBundleManager.loadAccessBuffer();
        assertEquals(List.of("b", "c", "a"), names(AssetsBundleManager.accessBuffer.toString().replaceAll("[\\[\\] ]", "")));
    }
}
