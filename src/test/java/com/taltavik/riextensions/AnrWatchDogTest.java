/*
 * Runs ExtensionManager's ANR watchdog against the Robolectric main thread, recording what reaches
 * the listeners. setUp installs listeners that collect reports and errors, and turns off
 * message-queue watching. Each test sets report and kill times, or a performance-monitor config,
 * and then blocks the main thread by sleeping. tearDown drains the main looper, interrupts any
 * thread named "|ANR-WatchDog|" and resets both times to -1, so that no watchdog outlives its
 * test.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ANR path of ExtensionManager.startAnrWatchDog: with a report time and a kill time configured,
 * a main thread frozen past the report time is reported once to the game's listener
 * (onAnrReport), and past the kill time as not responding; with no kill time only the report
 * comes; with neither, no watchdog runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AnrWatchDogTest {
    /**
     * The listeners are called from the watchdog thread while the test thread reads the lists, so
     * both lists are synchronized.
     */
    private final List<Long> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<ANRError> errors = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        ExtensionTestHost.start();
        ExtensionManager.setAnrListeners(new ANRWatchDogListener() {
            public void onAppNotResponding(ANRError error) {
                errors.add(error);
            }

            public void onAnrReport(long freezeDuration) {
                reports.add(freezeDuration);
            }
        });
        // Turns off watching of the message queue, so that the watchdog is the one doing the
        // detection.
        AppInitializeConfig.getInstance().watchInMessageQueue = false;
    }

    @After
    public void tearDown() {
        // Runs whatever the watchdog posted to the main looper before its threads are stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // Interrupts the watchdog threads so they do not report into the next test.
        for (Thread thread : watchDogs()) thread.interrupt();
        AppInitializeConfig.getInstance().anrKillTime = -1;
        AppInitializeConfig.getInstance().anrReportTime = -1;
    }

    private static List<Thread> watchDogs() {
        List<Thread> found = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Watchdog threads are found by their thread name.
            if (thread.getName().equals("|ANR-WatchDog|") && thread.isAlive()) found.add(thread);
        }
        return found;
    }

    /** The main thread (this one) turns nothing for the given time. */
    private static void freezeMainThread(long millis) throws InterruptedException {
        // The test runs on the main looper's thread, so sleeping keeps the looper from turning.
        Thread.sleep(millis);
    }

    @Test
    public void aFrozenMainThreadIsReportedOnceThenNotResponding() throws Exception {
        AppInitializeConfig.getInstance().anrKillTime = 600;
        AppInitializeConfig.getInstance().anrReportTime = 200;
        ExtensionManager.startAnrWatchDog();
        freezeMainThread(1500);

        assertEquals(1, reports.size());
        // The freeze is reported once it passes the report time, before the kill time is reached.
        assertTrue(reports.get(0) >= 200 && reports.get(0) < 600);
        // Past 600 ms, one not-responding error follows.
        assertEquals(1, errors.size());
        // the report listener is told only once
        assertEquals(null, ExtensionManager.anrInterceptorListener);
    }

    @Test
    public void withoutAKillTimeOnlyTheReportComes() throws Exception {
        AppInitializeConfig.getInstance().anrReportTime = 200;
        ExtensionManager.startAnrWatchDog();
        freezeMainThread(1200);
        assertEquals(1, reports.size());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void theMonitorDoesNotKillAnAppPausedBeforeTheKill() throws Exception {
        ShadowProcess.clearKilledProcesses();
        // The monitor is set to kill after 5000 ms, with a 1000 ms logging budget, interaction
        // checks bypassed and no skip for an ANR already counted today.
        JSONObject monitor = new JSONObject().put("enabled", true).put("kill", true).put("anr_kill_time_ms", 5000)
                .put("event_logging_budget_ms", 1000).put("bypassInteractionChecks", true).put("skip_kill_if_anr_counted_today", false);
        ExtensionManager.updatePerformanceObserver(new JSONObject().put("enabled", true).put("uiThreadMonitorConfig", monitor));
        ExtensionManager.markActive();
        freezeMainThread(200);
        // the main thread stays frozen 4.2 s more (Robolectric's clock): the monitor commits the kill
        // and waits out the logging budget, then the app goes to the background
        ShadowSystemClock.advanceBy(Duration.ofMillis(4200));
        freezeMainThread(200);
        // Going to the background before the kill lands must stop the kill.
        ExtensionManager.markInBackground();
        // Gives the monitor time to act on the background state.
        Thread.sleep(1500);
        // An empty config turns the observer off again for the next test.
        ExtensionManager.updatePerformanceObserver(new JSONObject());
        // Robolectric's ShadowProcess records kills, so this shows the kill was never carried out.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void withNeitherTimeNoWatchdogRuns() throws Exception {
        // Stops any watchdog left over from an earlier test and gives it time to end.
        for (Thread thread : watchDogs()) thread.interrupt();
        Thread.sleep(50);
        ExtensionManager.startAnrWatchDog();
        assertTrue(watchDogs().isEmpty());
    }
}
