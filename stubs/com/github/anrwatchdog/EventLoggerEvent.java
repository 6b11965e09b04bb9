// Stand-in for the EventLoggerEvent of the ANR-WatchDog fork the game uses (no registry serves it):
// one event in the event log, with when and on which thread it was logged.
package com.github.anrwatchdog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class EventLoggerEvent {
    public final String title;
    public final long timeMillis;
    public final String threadName;

    EventLoggerEvent(String title, long timeMillis, String threadName) {
        this.title = title;
        this.timeMillis = timeMillis;
        this.threadName = threadName;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis)) + " " + title + " [" + threadName + "]";
    }
}
