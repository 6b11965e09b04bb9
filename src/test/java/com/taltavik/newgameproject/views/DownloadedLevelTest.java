/*
 * Follows one asset bundle from its preload after the splash to a fresh download when a level
 * finds its files gone. The test first resets AssetsBundleManager's static state and the gameplay
 * player, since statics survive between tests in one JVM. It then waits for isPreloaded and checks
 * for the extracted map file. After deleting the bundle it selects level 2-1, expects
 * ViewDownloader before gameplay, and recognises the bundle's map by a tank entity it contains.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewsFixture;
import com.taltavik.riextensions.BackendUp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level 2-1's map ships in no file of the game: it comes in the asset bundle that the backend
 * stand-in serves. After the splash the bundle is preloaded (its info, then the zip, checked by its
 * MD5 and extracted); a level whose bundle is not there (dropped again here) fetches it while it
 * loads, shows the downloader, then plays with the bundle's map.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedLevelTest {
    /**
     * The bundle whose extracted map is checked below under maps/episode1/area02/mission01.
     */
    private static final String BUNDLE = "maps_episode1_area02_mission01";

    @BeforeClass
    public static void up() throws Exception {
        BackendUp.up();
    }

    @AfterClass
    public static void down() throws Exception {
        BackendUp.down();
    }

    @Test
    public void theLevelsBundleIsPreloadedAndFetchedAgainWhenTheLevelFindsItMissing() {
        // a fresh process: no bundle or player left by an earlier test's program in this JVM
        AssetsBundleManager.reset();
        // Cleared as well as reset, so no preload list is left over from an earlier test.
        AssetsBundleManager.preloadedBundles = null;
        ViewGameplay.player = null;
        BackendUp.startGame("lastLevelUnlocked_NEW", "5");
        // The preload must both report the bundle and leave its extracted map in local storage.
        assertTrue("preloaded after the splash", ViewsFixture.until(() -> AssetsBundleManager.isPreloaded(BUNDLE), 30_000));
        assertTrue(Gdx.files.local("assets_bundles_extracted/maps/episode1/area02/mission01/mission01.map").exists());

        // the preloader looks for it once more 3 s after its download, then it is done
        ViewsFixture.until(() -> false, 4_000);
        // Deleting only after that second look means nothing fetches the bundle again until the
        // level asks for it.
        AssetsBundleManager.deleteBundleFiles(BUNDLE);
        assertFalse(AssetsBundleManager.isPreloaded(BUNDLE));
        LevelInfo.selectLevelById(LevelInfo.getLevelIndex(2, 1));
        Game.showViewAtCenter(500);
        // The downloader view shows while the level fetches the missing bundle, and gameplay
        // follows once the bundle is in.
        assertTrue(ViewsFixture.until(() -> GameManager.currentView instanceof ViewDownloader, 30_000));
        // The null checks cover the moments before the map is built; allEntities.items is streamed
        // and each item cast to Entity to match its name.
        assertTrue("the level plays with its map's tank", ViewsFixture.until(() -> GameManager.currentView instanceof ViewGameplay
                && PolygonMap.getInstance() != null && PolygonMap.getInstance().allEntities != null
                && PolygonMap.getInstance().allEntities.items.stream()
                .anyMatch(e -> "EnemySimpleStandTank1".equals(((Entity) e).name)), 30_000));
    }
}
