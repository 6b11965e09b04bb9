package com.taltavik.riextensions.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/** Samples device performance stats and optionally watches the main thread for ANRs. */
public class PerformanceObserver {
    /** The currently active observer. */
    public static volatile PerformanceObserver instance;

    public final Context context;
    public final Handler mainHandler;
    public volatile ExecutorService executor;

    public volatile UIThreadMonitor uiThreadMonitor;

    public float totalRamMb;
    public float availableRamMb;

    public float usedHeapMb;
    public float maxHeapMb;
    public float availableHeapMb;

    // -999 until a value is sampled, NaN below API 30
    public volatile float thermalHeadroom = -999f;

    public volatile boolean enabled = false;
    public volatile long sampleDurationMs = 2500;
    public volatile long anrCountedDay = -1;
    public volatile String topActivity = "not_set";
    public boolean thermalUnsupported;
    public int thermalSampleCount;
    public long lastThermalSampleMs;

    public volatile boolean monitoring;
    public long lastSampleMs;
    public static volatile long sessionStartMs;

    // Pointers currently held down
    public static ConcurrentLinkedQueue<Integer> touchedPointers = new ConcurrentLinkedQueue<>();

    public static final boolean supported = true;

    public PerformanceObserver(Context context, JSONObject config) {
        // Only one observer is active; the previous one is disabled before this one becomes the
        // instance.
        releaseCurrent();
        instance = this;
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Zero means no interaction recorded, which the interaction age reports as -999.
        sessionStartMs = 0L;
        touchedPointers.clear();
        applyConfig(config);
    }

    // region public API
     // if true, keep the touched pointers when the top activity changes
    public void setTopActivity(boolean skipToUCheck, String topActivity) {
        this.topActivity = topActivity;
        // Clearing on an activity change drops pointers whose up events went to the old activity.
        if(!skipToUCheck) touchedPointers.clear();
    }
    // re-applies a new config
    public void updateConfig(JSONObject config) {
        try {
            applyConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // starts the monitor
    public void resume() {
        startMonitor();
    }

    // pauses the monitor
    public void pause() {
        pauseMonitor();
    }

    public static boolean isSupported() {
        return supported;
    }

    // samples device stats in the background at most once per sample duration
    public void samplePeriodically() {
        if (!enabled || !monitoring) return;
        long now = SystemClock.uptimeMillis();
        // Uptime is used so wall-clock changes do not affect the sampling interval.
        if (now - lastSampleMs >= sampleDurationMs) {
            lastSampleMs = now;
            ExecutorService exec = this.executor;
            if (exec != null) {
                try {
                    exec.submit(new Runnable() {
                        @Override
                        public void run() {
                            sampleMemory();
                        }
                    });
                } catch (Exception ignored) {
                    // executor may have been shut down by a concurrent config change
                }
            }
        }
    }

    /**
     * Reports an ANR to the crash reporter with the main and GL thread states and stack traces.
     */
    public static void reportAnrEvent(String template, String uiThreadState, StackTraceElement[] uiThreadStackElements, String glThreadState, StackTraceElement[] glThreadStackElements, String perfData) {
        reportAnr(template, uiThreadState, uiThreadStackElements, glThreadState, glThreadStackElements, perfData);
    }

    public static void reportAnr(String template, String uiThreadState, StackTraceElement[] uiThreadStackElements, String glThreadState, StackTraceElement[] glThreadStackElements, String perfData) {
        try {
            // Without the crash reporter the ANR is dropped and nothing is logged.
            if(ExtensionManager.firebaseSdk == null) return; // crash reporter not initialized yet
            StringBuilder builder = new StringBuilder();
            appendThreadStack(builder, "main", uiThreadState, uiThreadStackElements);
            appendThreadStack(builder, "glthread", glThreadState, glThreadStackElements);
            if (perfData != null) builder.append(perfData);
            ExtensionManager.firebaseSdk.setUserId(builder.toString()); // setUserId writes to the crash log
            Throwable throwable = new ApplicationNotRespondingException(template);
            // The main thread's stack replaces the exception's own stack so the report points at
            // the blocked code; an empty stack keeps the default.
            if (uiThreadStackElements != null && uiThreadStackElements.length > 0) {
                throwable.setStackTrace(uiThreadStackElements);
            }
            ExtensionManager.firebaseSdk.recordException(throwable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void appendThreadStack(StringBuilder builder, String tname, String state, StackTraceElement[] stackElements) {
        // A null stack, such as a missing GL thread, adds nothing for that thread.
        if (stackElements == null) return;
        builder.append("tname:").append(tname).append(" state:").append(state).append("\n");
        for (StackTraceElement element : stackElements) {
            builder.append(element.toString()).append("\n");
        }
    }
    // endregion
    // region helpers
    public final void applyConfig(JSONObject config) {
        // The old monitor is stopped first so its thread does not keep running beside the new one.
        stopMonitor();
        monitoring = false;
        boolean monitorEnabled;
        JSONObject anrMonitorConfig = null;
        try {
            monitorEnabled = config != null && config.optBoolean("enabled", false);
            this.enabled = monitorEnabled;
            if (monitorEnabled) {
                // Seconds from config become milliseconds. Example: 2.5 gives 2500 ms.
                this.sampleDurationMs = ( (long)(config.optDouble("profile_sample_duration_in_seconds", 2.5) * 1000) );
                anrMonitorConfig = config.optJSONObject("uiThreadMonitorConfig");
            }


        }
        catch (Exception e){
            enabled = false;
            Log.d("PERF>>","Performance Observer Disabled due to exception");
        }
        // A disabled config also tears down the executor, so samplePeriodically and
        // runInBackground fall back to none or a new thread.
        if (!enabled) {
            shutdownExecutor();
            deleteKillFile();
            return;
        }

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The kill file is removed on every applied config, before the new monitor starts.
        deleteKillFile();
        if(anrMonitorConfig != null && anrMonitorConfig.optBoolean("enabled", false)) {
            Log.d("PERF>>","UI thread Monitor Enabled");
            uiThreadMonitor = new UIThreadMonitor(new MonitorConfig(anrMonitorConfig));
        }

        // Monitoring starts only while the app is in the foreground; otherwise resume starts it
        // later.
        if (ExtensionManager.isActive) {
            startMonitor();
        }
    }

    public void disable() {
        try {
            stopMonitor();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        shutdownExecutor();
        monitoring = false;
        enabled = false;

        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Disables the current observer and clears the shared state.
     */
    public static void destroy() {
        releaseCurrent();
        instance = null;
        touchedPointers.clear();
    }

    /**
     * Disables the currently active observer, if any.
     */
    public static void releaseCurrent() {
        PerformanceObserver current = instance;
        if (current != null) {
            current.disable();
        }
    }

    /**
     * @return -999 if no interaction time has been recorded yet.
     */
    public static long computeInteractionAge() {
        long firstInit = getSessionStartMs();
        return firstInit == 0L ? -999L : (System.currentTimeMillis() - firstInit);
    }

    public final void shutdownExecutor() {
        try {
            ExecutorService exec = this.executor;
            // The field is cleared before shutdown so other threads stop submitting to it.
            this.executor = null;
            if (exec != null) exec.shutdownNow();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startMonitor() {
        try {
            // Repeat calls while monitoring do nothing.
            if (!enabled || monitoring) return;
            monitoring = true;
            if (uiThreadMonitor != null) {
                uiThreadMonitor.onResume();
                // The daily ANR lookup is refreshed on each start so the skip rule uses the
                // current day.
                scheduleAnrDayCheck();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pauseMonitor() {
        try {
            if (!monitoring) return;
            monitoring = false;
            touchedPointers.clear();
            if (uiThreadMonitor != null) uiThreadMonitor.onPause();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopMonitor() {
        UIThreadMonitor m = uiThreadMonitor;
        uiThreadMonitor = null;
        if (m != null) m.stop();
    }
    /**
     * On API 30+, looks up in the background whether a foreground ANR exit was recorded today.
     */
    public final void scheduleAnrDayCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                anrCountedDay = findAnrKillDay();
            }
        });
    }

    public final void runInBackground(Runnable task) {
        try {
            Executor ex = this.executor;
            if (ex != null) {
                ex.execute(task);
            } else {
                new Thread(task, "PerfObserver_bg").start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void deleteKillFile() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(context.getFilesDir(), "ri_perf_anr_kill.json");
                    if (file.exists()) file.delete();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns today's day index if one of the recent process exits is an ANR from today with
     * visible or higher importance, else -1.
     */
    public final long findAnrKillDay() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Day index counts UTC days since the epoch. Example: 86400000 ms per day.
            long currentDay = System.currentTimeMillis() / 86400000L;
            // Looks at up to 16 recent exits of this package.
            List<ApplicationExitInfo> exitInfos = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 16);
            for (ApplicationExitInfo exitInfo : exitInfos) {
                // Importance at most 200 covers foreground and visible processes.
                if (exitInfo.getReason() == ApplicationExitInfo.REASON_ANR && exitInfo.getTimestamp() / 86400000L == currentDay && exitInfo.getImportance() <= 200) {
                    return currentDay;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1L;
    }

    public JSONObject buildDeviceStats() {
        JSONObject object = new JSONObject();
        try {
            object.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            // NaN cannot be stored in a JSON value, so it is written as -999.
            if(Float.isNaN(thermalHeadroom)) object.put("thermal_headroom_threshold", -999);
            else object.put("thermal_headroom_threshold", thermalHeadroom);

            object.put("ramSizeMB", totalRamMb);
            object.put("availableRamMB", availableRamMb);

            object.put("usedHeapSizeInMB", usedHeapMb);
            object.put("availableHeapSizeInMB", availableHeapMb);
            object.put("maxHeapSizeInMB", maxHeapMb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    // Samples RAM, heap and thermal headroom
    public final void sampleMemory() {
        try {
            android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            this.totalRamMb = memInfo.totalMem / (1024f * 1024f);
            this.availableRamMb = memInfo.availMem / (1024f * 1024f);
            Runtime runtime = Runtime.getRuntime();
            long maxMemory = runtime.maxMemory();
            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
            this.usedHeapMb = usedMemory / (1024f * 1024f);
            this.maxHeapMb = maxMemory / (1024f * 1024f);
            this.availableHeapMb = (maxMemory - usedMemory) / (1024f * 1024f);
            if(thermalUnsupported) return; // thermal headroom was found unsupported on this device

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                long nowMs = System.currentTimeMillis();
                // Wall time limits thermal reads to one per 2 seconds, separate from the memory
                // sampling rate.
                if (nowMs - lastThermalSampleMs <= 2000L) return; // sample thermal headroom at most every 2 seconds
                lastThermalSampleMs = nowMs;
                float headroom = powerManager.getThermalHeadroom(5);
                if (!Float.isNaN(headroom)) {
                    thermalSampleCount = 0;
                    thermalHeadroom = headroom;
                } else {
                    // NaN readings only mark thermal headroom unsupported if no valid value was
                    // ever read; a valid read resets the count.
                    if (thermalHeadroom == -999f && ++thermalSampleCount >= 3) {
                        // three NaN readings and never a valid value: stop sampling thermal headroom
                        thermalUnsupported = true;
                    }
                }
            } else {
                // Below API 30 thermal headroom is unavailable and reported as NaN, then -999 in
                // the stats.
                thermalHeadroom = Float.NaN;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches the main (UI) thread for long blocks, reports them as ANRs and, if configured,
     * kills the process.
     * <p>
     * CONFIG (JSONObject, under {@code uiThreadMonitorConfig}):
     * - {@code enabled}: arm the monitor at all (default false)
     * - {@code kill}: when false, detects and reports but never kills (default false)
     * - {@code useLegacyANRWatchdog}: use the ANRWatchDog library instead of the own monitor thread (default false)
     * - {@code anr_kill_time_ms}: main-thread block length after which the process is killed, at least 1000 (default 4300)
     * - {@code anr_detect_threshold_time_ms}: block length at which {@code perfObserver_anrDetected} is fired (default 3500)
     * - {@code tick_ms}: check interval, clamped to 10..500 (default 50)
     * - {@code expected_tap_delay_ms}: added to the kill time while an ad is on top or play was recent (default 500)
     * - {@code event_logging_budget_ms}: time reserved before the kill for logging, clamped to 0..1000 (default 250)
     * - {@code no_input_tolerance_ms}: added to the kill time while an ad is on top or play was recent (default 0)
     * - {@code active_play_window_ms}: an interaction this long before the block counts as recent play (default 1500)
     * - {@code kill_during_ads}: when true, a block while an ad is on top is killed after {@code expectedTapDelayMs + noInputToleranceMs + anrKillTimeMs}, else never (default true)
     * - {@code skip_kill_if_anr_counted_today}: when true, no kill happens if an ANR exit was already recorded today (default true)
     * - {@code bypassForegroundCheck}: also kill while the app is not in the foreground (default false)
     * - {@code bypassTouchCheck}: also kill while the window is not touchable (default false)
     * - {@code bypassInteractionChecks}: kill after {@code anr_kill_time_ms} without the ad, touch and recent play checks (default false)
     */
    public final class UIThreadMonitor implements Runnable {
        public final MonitorConfig config;
        public final MarkerTask markerTask = new MarkerTask();

        public volatile boolean stopped;
        public volatile boolean paused = true;
        public volatile ANRWatchDog legacyWatchDog;
        public Thread thread;

        public long lastMarkerTime = -1L;

        /**
         * Main-thread block length (ms) at which to kill, or {@code Long.MAX_VALUE} when no
         * kill is planned.
         */
        public long killAtMs = Long.MAX_VALUE;
        /**
         * The reason for the last kill decision (or {@code "none"}). Included in the ANR event.
         */
        public String decision = "none";
        /**
         * One-shot for the ANR event. Reset when a new marker time is evaluated.
         */
        public boolean killCommitted;

        public UIThreadMonitor(MonitorConfig config) {
            this.config = config;
            if (!config.useLegacyWatchdog) {
                thread = new Thread(UIThreadMonitor.this, "PerfObserver_UIThreadMonitor");
                thread.start();
            }
            recordSimpleEvent("perfObserver_uiThreadMonitorOnStart");
        }

        /**
         * Resumes monitoring unless stopped.
         */
        public void onResume() {
            // A stopped monitor never resumes; a new one is created by applyConfig instead.
            if(stopped) return;
            recordSimpleEvent("perfObserver_uiThreadMonitorOnResume");
            Log.d("UI_THREAD_MONITOR", "UI is UnPaused");
            paused = false;
            if (config.useLegacyWatchdog) {
                if (legacyWatchDog == null) {
                    startLegacyWatchDog();
                }
            } else {
                Thread t = this.thread;
                // Interrupts the long paused sleep in run so monitoring starts without waiting.
                if (t != null) t.interrupt(); // wake from sleep
            }
        }

        /**
         * Pauses monitoring.
         */
        public void onPause() {
            Log.d("UI_THREAD_MONITOR", "UI is Paused");
            paused = true;
            // Cancelling clears the pending marker so a pause is not mistaken for a main-thread
            // block on resume.
            markerTask.cancel();
            interruptLegacyWatchDog();
            recordSimpleEvent("perfObserver_uiThreadMonitorOnPause");
        }

        public void stop() {
            // Marks both stopped and paused so run exits and no kill path continues.
            stopped = true;
            paused = true;
            markerTask.cancel();
            interruptLegacyWatchDog();
            Thread t = this.thread;
            if (t != null) t.interrupt();
        }

        @Override
        public void run() {
            while (!stopped) {
                if (paused) {
                    // Sleeps until onResume or stop interrupts it; the interrupt is swallowed and
                    // the loop checks the flags again.
                    sleepQuietly(Long.MAX_VALUE);
                    continue;
                }
                try {
                    long prePostedTime = markerTask.marker.get();
                    if (prePostedTime == Long.MIN_VALUE) {
                        // No marker pending - post a new one.
                        markerTask.post();
                    }
                    else {
                        // The marker stores its post time; the block is taken to start at the
                        // later of the last marker run and one tick before posting, since the
                        // marker may have been posted up to a tick after the main thread stalled.
                        // Example: lastRunMs 10000, posted at 10050 with tickMs 50 gives a start
                        // of 10000.
                        long postedAt = Math.max(markerTask.lastRunMs, prePostedTime - config.tickMs); // block start: last marker run, or one tick before posting
                        // Blocks under 500 ms are not evaluated, so no decision, report or kill
                        // happens for short stalls.
                        if (SystemClock.uptimeMillis() - postedAt >= 500) { // ignore blocks shorter than 500 ms
                            long remaining = evaluateMarker(postedAt);
                            // A remaining time of zero or less means the kill point minus the
                            // logging budget has passed; killIfCommitted then sleeps out the
                            // budget before killing.
                            if (remaining <= 0) {
                                killIfCommitted(postedAt);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                sleepQuietly(config.tickMs);
            }
        }

        /**
         * Returns the block length (ms) after which to kill, or {@code Long.MAX_VALUE} for never,
         * and records the reason in {@link #decision}.
         */
        public final long computeDecision(long markerTime) {
            // Checks run in priority order: debugger, foreground, touchability, ANR already
            // counted today, bypass, ad on top, pointer down, recent play. The first match
            // decides.
            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                return decide(Long.MAX_VALUE, "debugger"); // if debugger is attached, disable the kill feature to avoid artificial kills during debugging
            }
            if(!ExtensionManager.isActive && !config.bypassForegroundCheck) return decide(Long.MAX_VALUE, "background"); // Do not kill if app is not in foreground, unless bypassed
            if(!config.bypassTouchCheck && !isWindowTouchable()) return decide(Long.MAX_VALUE, "not_touchable"); // do not kill on non touchable window, unless bypassed

            if(config.skipKillIfAnrCountedToday && isAnrCountedToday()) return decide(Long.MAX_VALUE, "anr_already_counted_today"); // do not kill if anr already counted today
            // Bypass skips the ad, pointer and recent play checks but still honours the earlier
            // debugger, foreground, touch and daily checks.
            if(config.bypassInteractionChecks) return decide(config.anrKillTimeMs, "bypass_interaction_checks"); // kill at the plain kill time

            if(isAdPackage(topActivity)) {
                // an ad is on top: kill only if kill_during_ads is set, with the extended threshold
                if(!config.killDuringAds) return decide(Long.MAX_VALUE, "ad_on_top");
                // With an ad on top the kill time is extended by the tap delay and no-input
                // tolerance. Example with defaults: 500 + 0 + 4300 = 4800 ms.
                return decide(config.expectedTapDelayMs + config.noInputToleranceMs + config.anrKillTimeMs, "ad_on_top");
            }

            // A pointer held down means the user is waiting on the game, so the plain kill time
            // applies without the extension.
            if (!touchedPointers.isEmpty() ) {
                return decide(config.anrKillTimeMs, "pointer_down");
            }

            // kill only if there was an interaction within the active play window before the block started
            long interactionStartTime = getSessionStartMs();
            // Converts the block start from uptime to wall-clock time so it can be compared with
            // the wall-clock interaction time. Example: now 100000 wall, uptime 5000, marker 3000
            // gives 98000.
            long eventTime = System.currentTimeMillis() - (SystemClock.uptimeMillis() - markerTime);
            // Only an interaction at most activePlayWindowMs before the block start counts as
            // recent play; with no interaction recorded (0) the block is treated as idle.
            if (interactionStartTime > 0 && (eventTime - interactionStartTime) <= config.activePlayWindowMs) {
                return decide(config.expectedTapDelayMs + config.noInputToleranceMs + config.anrKillTimeMs, "recently_active");
            }
            return decide(Long.MAX_VALUE, "idle");
        }

        public final long decide(long value, String reason) {
            decision = reason;
            return value;
        }

        public final boolean isWindowTouchable() {
            try {
                Object activity = ExtensionManager.activity;
                // Without a known activity the window is assumed touchable, so this check does not
                // block a kill.
                if (!(activity instanceof Activity)) return true; // unknown -> be permissive
                return (((Activity) activity).getWindow().getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
            }
            catch (Throwable t) {
                return true;
            }
        }

        public final void startLegacyWatchDog() {
            Log.d("ANR_WATCHDOG","Started legacy watch dog monitor");
            ANRWatchDog dog = new ANRWatchDog((int) config.tickMs);
            final long[] blockedSince = new long[] { -1L };
            dog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                @Override
                public long intercept(long durationMs) {
                    // Returning tickMs tells the watchdog to check again after one tick; a
                    // replaced or interrupted watchdog is ignored this way.
                    if (stopped || paused || legacyWatchDog != dog) return config.tickMs;
                    try {
                        // a duration within one tick means a new block: anchor its start
                        long now = SystemClock.uptimeMillis();
                        // The watchdog reports the running block length; a value within one tick,
                        // or no anchor yet, starts a new block anchored one tick before it began,
                        // matching the marker loop's estimate.
                        if (durationMs <= config.tickMs || blockedSince[0] < 0) {
                            blockedSince[0] = now - durationMs - config.tickMs;
                        }
                        long windowStart = blockedSince[0];
                        if ((now - windowStart) < 500) return config.tickMs; // same 500 ms grace as the marker loop
                        long timeToKill = evaluateMarker(windowStart);
                        if (timeToKill <= 0) {
                            killIfCommitted(blockedSince[0]);
                            return config.tickMs;
                        }
                        // Waits no longer than a tick and no shorter than 1 ms, so a near kill is
                        // checked again just in time.
                        return Math.max(1, Math.min(timeToKill, config.tickMs));
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                        return config.tickMs;
                    }
                }
            });
            dog.setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError anr) {
                    // No-op: blocks are reported and handled by the interceptor.
                }
            });
            dog.setReportMainThreadOnly();
            dog.setIgnoreDebugger(true);
            // Set before start so the interceptor's identity check accepts calls from this
            // watchdog.
            legacyWatchDog = dog;
            dog.start();
        }


        /**
         * Updates the kill decision for a block that started at {@code marker} and reports the
         * ANR once the detect threshold is passed.
         * <p>
         * @return ms left before the kill (after the logging budget), 0 to kill now, or
         * {@code Long.MAX_VALUE} for no kill.
         */
        public final long evaluateMarker(long marker) {
            // A different block start means a new block, so the one-shot report flag is reset here
            // and only here.
            if (marker != lastMarkerTime) {
                lastMarkerTime = marker;
                killCommitted = false; // new block -> allow an ANR report
            }
            long elapsed = SystemClock.uptimeMillis() - marker;
            // The decision is recomputed on every tick, so it follows changes in foreground state,
            // top activity, touches and debugger during the block.
            long newKillAt = computeDecision(marker);
            killAtMs = newKillAt;
            // Remaining time subtracts the logging budget so the kill path starts early enough to
            // report. Example: kill at 4300, budget 250, elapsed 3800 gives 250 ms left.
            long remaining = (!isKillEnabled() || newKillAt == Long.MAX_VALUE)
                    ? Long.MAX_VALUE
                    : (newKillAt - config.eventLoggingBudgetMs - elapsed);

            if (remaining <= 0) {
                return 0; // kill is due now
            }
            // The report fires once per block, only after the detect threshold, and only if more
            // than 150 ms remain before the kill so logging can finish. A threshold of zero or
            // less disables this early report.
            if (!killCommitted && config.anrDetectThresholdMs > 0 && elapsed >= config.anrDetectThresholdMs && remaining > 150) { // report only if more than 150 ms remain before the kill
                killCommitted = true;
                reportAnr(elapsed, newKillAt);
            }
            return remaining;
        }

        /**
         * Kills the process if not stopped or paused, killing is enabled and a kill time is set.
         * Reports first and waits until the kill time is reached.
         */
        public final void killIfCommitted(long markerAtDetection) {
            if (stopped || paused) return;
            if (!isKillEnabled()) return;
            long commitAt = killAtMs;
            if (commitAt == Long.MAX_VALUE) return;
            long detectedElapsed = SystemClock.uptimeMillis() - markerAtDetection;
            Log.d("UI_THREAD_MONITOR", "Kill committed after " + detectedElapsed + " ms (" + decision + "), killing at " + commitAt + " ms");
            try {
                // The report is sent here only if evaluateMarker has not already sent it for this
                // block.
                if (!killCommitted) {
                    killCommitted = true; // report once per block
                    reportAnr(detectedElapsed, commitAt);
                }
                recordEvent( "perfObserver_anrCrashConfirmed", detectedElapsed, commitAt);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            // Sleeps until the block has lasted the full kill time, giving the report and event
            // the logging budget before the process dies. Example: commitAt 4300, block started at
            // 1000, now 5100 gives 200 ms of sleep.
            long remainingStart = commitAt + markerAtDetection - SystemClock.uptimeMillis();
            if (remainingStart > 0) sleepQuietly(remainingStart);
            if (stopped || paused) return;
            long elapsed = SystemClock.uptimeMillis() - markerAtDetection;
            Log.d("UI_THREAD_MONITOR", "Killing after " + elapsed + " ms (" + decision + ")");
            // Ends the process without further cleanup; everything above must already be logged.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        /**
         * ANR events are always reported when thresholds met, regardless of whether the actual
         * kill was suppressed (e.g. killEnabled=false). The decision is included in the
         * template so the reported stack can be attributed to an expected trigger.
         */
        public final void reportAnr(long markerDetectedValue, long commitAt) {
            Thread uThread = Looper.getMainLooper().getThread();
            Thread glThread = ExtensionGDX.getMainThread();
            PerformanceObserver.reportAnrEvent("App Not Responding for " + markerDetectedValue + " ms (" + decision + ")", uThread.getState() + "", uThread.getStackTrace(), glThread != null ? glThread.getState()+"" : null, glThread != null ? glThread.getStackTrace() : null, "markerAge" + "" + markerDetectedValue + "\nrecentInteractionAge" + PerformanceObserver.getRecentInteractionAge() + "\ntouchedPoints" + touchedPointers.size() + "\ndecision" + decision + "\nkillAtElapsed" + (commitAt == Long.MAX_VALUE ? -999 : commitAt) + "\nisInForeground" + ExtensionManager.isActive + "\n");
            recordEvent("perfObserver_anrDetected", markerDetectedValue, commitAt); // logging ANR event before killIfCommitted thread sleep
        }

        public final boolean isKillEnabled() {
            return config.killEnabled && PerformanceObserver.isSupported();
        }

        /**
         * Logs an analytics event with the current kill decision and device stats.
         */
        public final void recordEvent(String type, long markerAge, long commitAt) {
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("recentInteractionAge", PerformanceObserver.getRecentInteractionAge());
                params.put("deviceStats", buildDeviceStats());
                params.put("isUsingLegacyWatchDog", config.useLegacyWatchdog);
                params.put("markerAge", markerAge);
                params.put("touchedPointersSize", touchedPointers.size());
                // Kill time as wall clock: now plus the time left until the block reaches
                // commitAt, or -999 when no kill is set.
                params.put("killTimeStamp", commitAt == Long.MAX_VALUE ? -999 : (System.currentTimeMillis() + (commitAt - markerAge)));
                params.put("noInputToleranceMs", config.noInputToleranceMs);
                params.put("isAppInForeground", ExtensionManager.isActive);
                params.put("decision", decision);
                params.put("wouldKill", commitAt != Long.MAX_VALUE); // whether a kill time was set
                params.put("killEnabled", isKillEnabled());
                params.put("activityOnTop", topActivity);
                AnalyticsManager.logRiEvent(type, params, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * Logs a monitor lifecycle event.
         */
        public final void recordSimpleEvent(String type) {
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("isUsingLegacyWatchDog", config.useLegacyWatchdog);
                params.put("killEnabled", isKillEnabled());
                AnalyticsManager.logRiEvent(type, params, false);
            } catch (Exception ignored) {
            }
        }

        public final void sleepQuietly(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ignored) {
                // resume or stop interrupted the sleep - re-evaluate at the top of the loop
            }
        }

        public final void interruptLegacyWatchDog() {
            ANRWatchDog dog = legacyWatchDog;
            legacyWatchDog = null;
            if (dog != null) dog.interrupt();
        }
    }

    public static final class MonitorConfig {
        public final long eventLoggingBudgetMs;
        public final boolean killEnabled;
        public final boolean useLegacyWatchdog;
        public final long tickMs;
        public final long anrDetectThresholdMs;
        public final long anrKillTimeMs;
        public final boolean bypassForegroundCheck;
        public final boolean bypassTouchCheck;
        public final boolean bypassInteractionChecks;
        public final long noInputToleranceMs;
        public final long activePlayWindowMs;
        public final long expectedTapDelayMs;
        public final boolean killDuringAds;
        public final boolean skipKillIfAnrCountedToday;

        public MonitorConfig(JSONObject config) {
            // The logging budget is clamped to 0..1000 ms.
            this.eventLoggingBudgetMs = Math.max(0, Math.min(1000, config.optLong("event_logging_budget_ms", 250)));
            this.killEnabled = config.optBoolean("kill", false);
            this.useLegacyWatchdog = config.optBoolean("useLegacyANRWatchdog", false);
            // The tick is clamped to 10..500 ms to bound CPU use and detection delay.
            this.tickMs = Math.max(10, Math.min(500, config.optLong("tick_ms", 50)));
            this.anrDetectThresholdMs = config.optLong("anr_detect_threshold_time_ms", 3500);
            // The kill time is at least 1000 ms so brief stalls are never killed.
            this.anrKillTimeMs = Math.max(1000, config.optLong("anr_kill_time_ms", 4300));
            this.bypassForegroundCheck = config.optBoolean("bypassForegroundCheck", false);
            this.bypassTouchCheck= config.optBoolean("bypassTouchCheck", false);
            this.bypassInteractionChecks= config.optBoolean("bypassInteractionChecks", false);
            this.noInputToleranceMs = Math.max(0, config.optLong("no_input_tolerance_ms", 0));
            this.activePlayWindowMs = Math.max(0, config.optLong("active_play_window_ms", 1500));
            this.expectedTapDelayMs = Math.max(0, config.optLong("expected_tap_delay_ms", 500));
            this.killDuringAds = config.optBoolean("kill_during_ads", true);
            this.skipKillIfAnrCountedToday = config.optBoolean("skip_kill_if_anr_counted_today", true);
        }
    }

    /**
     * Exception reported to the crash reporter for a detected ANR.
     */
    public static final class ApplicationNotRespondingException extends Exception {
        public ApplicationNotRespondingException(String message) {
            super(message);
        }
    }

    /**
     * Posted to the main thread; records when the main thread last ran it.
     */
    public final class MarkerTask implements Runnable {
        public final AtomicLong marker = new AtomicLong(Long.MIN_VALUE);
        public volatile long lastRunMs;

        private MarkerTask() {
        }

        public void post() {
            // Only one marker is pending at a time; the compare-and-set keeps a second post from
            // overwriting the post time.
            if (marker.compareAndSet(Long.MIN_VALUE, SystemClock.uptimeMillis())) {
                mainHandler.post(this);
            }
        }

        public void cancel() {
            mainHandler.removeCallbacks(this);
            // Removing the callback first keeps a queued run from setting lastRunMs after the
            // cancel.
            marker.set(Long.MIN_VALUE);
        }

        @Override
        public void run() {
            lastRunMs = SystemClock.uptimeMillis();
            // Clearing the marker lets the monitor thread post the next one on its next tick.
            marker.set(Long.MIN_VALUE);
        }
    }
    // endregion

    // region analytics helpers
    /**
     * Last interaction time in ms, or 0 if none was recorded yet.
     */
    public static long getSessionStartMs(){
        return sessionStartMs;
    }
    /**
     * Exposes the interaction age to the ANR tracker.
     */
    public static long getRecentInteractionAge(){
        return computeInteractionAge();
    }

    public static final String[] adPackagePrefixes = {
            "com.google.android.gms.ads.",
            "com.unity3d.",
            "com.facebook.ads.",
            "com.applovin.",
            "com.mbridge.",
            "com.mintegral.",
            "com.ironsource.",
            "com.vungle.",
            "com.chartboost.",
            "com.inmobi.",
            "com.bytedance.sdk.openadsdk.",
            "com.adcolony."
    };

    public final boolean isAdPackage(String packageName) {
        if (packageName == null) return false;
        // Matching is case-insensitive by lowercasing with the root locale.
        String lowerPackageName = packageName.toLowerCase(Locale.ROOT);
        for (String prefix : adPackagePrefixes) {
            if (lowerPackageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // True if an ANR exit was already recorded today
    public final boolean isAnrCountedToday() {
        // Compares UTC day indexes; -1 never matches.
        return anrCountedDay == System.currentTimeMillis() / (86400000L);
    }

    // endregion
}
