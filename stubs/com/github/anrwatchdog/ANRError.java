// Stand-in for the ANR-WatchDog library's ANRError (the game uses a fork that no registry serves):
// the report of a main thread that stopped answering. Its stack trace is the main thread's; unless
// the watchdog reports the main thread only, the other threads' stacks ride along as suppressed
// errors named after their threads.
package com.github.anrwatchdog;

import android.os.Looper;

import java.util.Map;

public class ANRError extends Error {
    private ANRError(String message) {
        super(message);
    }

    static ANRError capture(long duration, boolean mainThreadOnly) {
        Thread mainThread = Looper.getMainLooper().getThread();
        ANRError error = new ANRError("Application Not Responding for at least " + duration + " ms");
        error.setStackTrace(mainThread.getStackTrace());
        if (!mainThreadOnly) {
            // The ANR-WatchDog library chains the other threads' stacks as causes; this stub adds
            // them as suppressed errors instead.
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                if (entry.getKey() != mainThread) {
                    Throwable threadStack = new Throwable(entry.getKey().getName() + " (state = " + entry.getKey().getState() + ")");
                    threadStack.setStackTrace(entry.getValue());
                    error.addSuppressed(threadStack);
                }
            }
        }
        return error;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        // The stack of interest is the main thread's, set by capture().
        return this;
    }
}
