// Stand-in for the RIAnrWatchDog of the ANR-WatchDog fork the game uses (no registry serves it): a
// watchdog on the main thread's message queue. Made once, it times each message the main Looper
// dispatches; when one has run longer than TIMEOUT_MS, the block is logged in the EventLogger, once
// per message.
package com.github.anrwatchdog;

import android.os.Looper;
import android.os.SystemClock;

public class RIAnrWatchDog extends Thread {
    static final long TIMEOUT_MS = 5000;
    private static final long CHECK_EVERY_MS = 500;

    private volatile long dispatchStart = -1;
    private volatile long dispatchCount;

    public RIAnrWatchDog() {
        super("|RI-ANR-WatchDog|");
        setDaemon(true);
        // The Looper prints ">>>>> Dispatching ..." before each message and "<<<<< Finished ..." after.
        Looper.getMainLooper().setMessageLogging(line -> {
            if (line.startsWith(">")) {
                dispatchCount++;
                dispatchStart = SystemClock.uptimeMillis();
            } else {
                dispatchStart = -1;
            }
        });
        start();
    }

    @Override
    public void run() {
        long reportedDispatch = -1;
        while (!isInterrupted()) {
            try {
                Thread.sleep(CHECK_EVERY_MS);
            } catch (InterruptedException e) {
                return;
            }
            long start = dispatchStart;
            long dispatch = dispatchCount;
            if (start >= 0 && dispatch != reportedDispatch) {
                long blocked = SystemClock.uptimeMillis() - start;
                if (blocked > TIMEOUT_MS) {
                    reportedDispatch = dispatch;
                    EventLogger.log("RI_ANR_MessageQueue_blocked_" + blocked + "ms");
                }
            }
        }
    }
}
