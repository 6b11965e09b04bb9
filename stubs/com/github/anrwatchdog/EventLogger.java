// Stand-in for the EventLogger of the ANR-WatchDog fork the game uses (no registry serves it): a
// log of the app's latest events, kept in memory so that an ANR report can tell what happened
// last. It keeps the newest CAPACITY events.
package com.github.anrwatchdog;

import java.util.ArrayDeque;
import java.util.ArrayList;

public final class EventLogger {
    static final int CAPACITY = 256;

    private static final ArrayDeque<EventLoggerEvent> events = new ArrayDeque<>();

    private EventLogger() {
    }

    public static synchronized void log(String title) {
        if (events.size() == CAPACITY) {
            events.removeFirst();
        }
        events.addLast(new EventLoggerEvent(title, System.currentTimeMillis(), Thread.currentThread().getName()));
    }

    /** The events kept, oldest first. */
    public static synchronized ArrayList<EventLoggerEvent> getEvents() {
        return new ArrayList<>(events);
    }

    /** Starts a new log: the events kept so far are dropped. */
    public static synchronized void restart() {
        events.clear();
    }
}
