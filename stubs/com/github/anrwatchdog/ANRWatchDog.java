// Stand-in for the ANR-WatchDog library's ANRWatchDog (the game uses a fork that no registry
// serves). A thread that posts a tick to the main Looper and sleeps; when the tick has not run
// after the sleep, the main thread is blocked. The interceptor, if any, is then given how long the
// block has lasted and answers how many ms more to wait before reporting (0 or less: report now).
// The listener is told once per block. While a debugger is attached nothing is reported unless
// setIgnoreDebugger(true) was called.
package com.github.anrwatchdog;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

public class ANRWatchDog extends Thread {
    private final int timeoutInterval;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ANRListener anrListener;
    private volatile ANRInterceptor anrInterceptor;
    private volatile boolean ignoreDebugger;
    private volatile boolean reportMainThreadOnly;
    private volatile boolean tickPending;
    private final Runnable ticker = () -> tickPending = false;

    /**
     * This stub has only this constructor; the library also has a no-argument one that uses a
     * default timeout.
     */
    public ANRWatchDog(int timeoutInterval) {
        super("|ANR-WatchDog|");
        this.timeoutInterval = timeoutInterval;
    }

    public ANRWatchDog setANRListener(ANRListener listener) {
        this.anrListener = listener;
        return this;
    }

    public ANRWatchDog setANRInterceptor(ANRInterceptor interceptor) {
        this.anrInterceptor = interceptor;
        return this;
    }

    public ANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    /** The ANRError then carries the main thread's stack only. */
    public ANRWatchDog setReportMainThreadOnly() {
        this.reportMainThreadOnly = true;
        return this;
    }

    @Override
    public void run() {
        long wait = timeoutInterval;
        long blockedFor = 0;
        boolean reported = false;
        while (!isInterrupted()) {
            if (!tickPending) {
                tickPending = true;
                blockedFor = 0;
                reported = false;
                mainHandler.post(ticker);
            }
            long slept = wait;
            try {
                Thread.sleep(slept);
            } catch (InterruptedException e) {
                // This stub returns without telling anyone; the library also tells an
                // InterruptionListener, and this stub has no setter for one.
                return;
            }
            wait = timeoutInterval;
            if (!tickPending || reported) {
                continue;
            }
            blockedFor += slept;
            if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                continue;
            }
            ANRInterceptor interceptor = anrInterceptor;
            long more = interceptor == null ? 0 : interceptor.intercept(blockedFor);
            if (more > 0) {
                wait = more;
                continue;
            }
            reported = true;
            ANRListener listener = anrListener;
            // With no listener set, nothing happens here, whereas the ANR-WatchDog library's
            // default listener throws the ANRError and so crashes the app.
            if (listener != null) {
                listener.onAppNotResponding(ANRError.capture(blockedFor, reportMainThreadOnly));
            }
        }
    }

    public interface ANRListener {
        void onAppNotResponding(ANRError error);
    }

    public interface ANRInterceptor {
        /** Given how long the main thread has been blocked (ms), returns how many ms more to wait before reporting. */
        long intercept(long duration);
    }
}
