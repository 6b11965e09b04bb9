// Stand-in for the ANRWatchDogListener of the ANR-WatchDog fork the game uses (no registry serves
// it): what the app is told by its watchdog setup.
package com.github.anrwatchdog;

public interface ANRWatchDogListener {
    /** The main thread has not answered within the watchdog's timeout. */
    void onAppNotResponding(ANRError error);

    /** The main thread has been frozen this long, in ms: time to report it. */
    void onAnrReport(long freezeDuration);
}
