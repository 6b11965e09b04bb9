package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The run's score: coins picked up are kept between sessions, and the shot counts give the
 * accuracy that the level-clear stars are judged on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

    @Test
    public void collectedCoinsAreKeptForTheNextSession() {
        GameCoreFixture.start();
        ScoreManager.loadCoins();
        // a new profile starts with 10
        assertEquals(10, ScoreManager.getCoins());
        ScoreManager.incrementCoins();
        ScoreManager.incrementCoins();
        assertEquals(2, ScoreManager.coinsSinceSave);
        ScoreManager.saveCoins();

        ScoreManager.setCoins(0);
        ScoreManager.loadCoins();
        assertEquals(12, ScoreManager.getCoins());
        assertEquals(0, ScoreManager.coinsSinceSave);
    }

    @Test
    public void theDailyPlayStreakGrowsOncePerDayAndSurvivesASecondLaunch() {
        GameCoreFixture.start();
        Storage.putString("LAST_GAME_PLAYED_DATE", PlatformService.getYesterdayKey());
        Storage.putString("REGULAR_GAME_PLAYED_DAYS", "2");
        AchievementsStorageClass.load();
        assertEquals("3", Storage.getString("REGULAR_GAME_PLAYED_DAYS", null));
        // the same player starts the game again later that day
        AchievementsStorageClass.load();
        assertEquals("3", Storage.getString("REGULAR_GAME_PLAYED_DAYS", null));
        assertEquals(PlatformService.getTodayKey(), Storage.getString("LAST_GAME_PLAYED_DATE", null));
    }

    @Test
    public void machineGunAndFireGunKillsInTheGameplayViewReportTheirAchievements() {
        GameCoreFixture.start();
        AchievementsStorageClass.load();
        GameManager.currentView = new BlankGUIView(500);
        boolean initialized = AnalyticsManager.initialized;
        ArrayList pending = AnalyticsManager.pendingEvents, events = new ArrayList();
        // events held before the analytics start are queued here, in order
        AnalyticsManager.initialized = false;
        AnalyticsManager.pendingEvents = events;
        // gun types 2 (machine gun) and 13 (fire gun), no bullet
        AchievementsStorageClass.onKillAchievement(2, null);
        AchievementsStorageClass.onKillAchievement(13, null);
        GameManager.currentView = null;
        AnalyticsManager.initialized = initialized;
        AnalyticsManager.pendingEvents = pending;
        assertEquals(2, events.size());
        assertEquals("CgkI24a4iNEJEAIQMA", ((AnalyticsManager.EventDataInfo) events.get(0)).eventName);
        assertEquals("CgkI24a4iNEJEAIQMg", ((AnalyticsManager.EventDataInfo) events.get(1)).eventName);
    }

    @Test
    public void accuracyIsTheShareOfShotsThatHit() {
        ScoreManager.reset();
        assertEquals(0, ScoreManager.getAccuracy());
        // nothing fired yet counts as a perfect aim for the star
        assertEquals(100f, ScoreManager.accuracy.getSuccessRate(), 0f);
        for (int i = 0; i < 3; i++) {
            ScoreManager.recordShot();
            ScoreManager.accuracy.recordAttempt(1);
        }
        for (int i = 0; i < 2; i++) {
            ScoreManager.recordHit();
            ScoreManager.accuracy.recordSuccess(1);
        }
        assertEquals(66, ScoreManager.getAccuracy());
        assertEquals(66.67f, ScoreManager.accuracy.getSuccessRate(), 0.001f);
    }
}
