package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Buffers deferred analytics events and flushes them on a schedule specified by
 * {@link AppInitializeConfig#getDeferredEventDrainIntervalMs()}.
 * If the interval is not positive, pending events are run at once.
 */
public class DeferredEventQueue {

    public static final ArrayList pendingEvents = new ArrayList();
    public static long lastFlushTimeMillis = 0;

    public static int getFlushIntervalMs() {
        try {
            return AppInitializeConfig.getInstance().getDeferredEventDrainIntervalMs();
        } catch (Exception e) {
            // Any config failure yields 0, which makes flushIfDue run events immediately.
            return 0;
        }
    }

    /**
     * Flush events if interval has elapsed.
     */
    public static void flushIfDue() {
        if (pendingEvents.size() == 0) return;

        int intervalMs = getFlushIntervalMs();
        if (intervalMs <= 0) {
            runPendingEvents();
            return;
        }

        long nowMs = System.currentTimeMillis();

        // Zero means no timer is running; the first call with pending events starts it instead of
        // flushing, so events always wait at least one interval.
        if (lastFlushTimeMillis == 0) {
            lastFlushTimeMillis = nowMs;
            return;
        }

        if (nowMs - lastFlushTimeMillis >= intervalMs) {
            lastFlushTimeMillis = nowMs;
            runPendingEvents();
        }
    }

    /**
     * Runs and removes every pending event in order, then resets the flush timer.
     */
    public static void runPendingEvents() {
        while (pendingEvents.size() > 0) {
            Runnable runnable = (Runnable) pendingEvents.get(0);
            // Removed before running, so a throwing event is dropped rather than retried forever,
            // and events queued during run are also drained.
            pendingEvents.remove(0);
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resetting to 0 makes the next flushIfDue only restart the timer, so a new batch waits a
        // full interval after the first check that finds it pending.
        lastFlushTimeMillis = 0;
    }
}
